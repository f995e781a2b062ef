package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;

import b.b.c.g;

public class DecryptErrorListener implements c.a.c.q.a_2
{
    public final DecryptDialog owner;
    public final g dialog;

    public DecryptErrorListener(DecryptDialog owner, g dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void b(c.a.c.u error)
    {
        // Progress is hidden first. The message then depends on whether the network is available.
        owner.hideProgress();

        if (!owner.activity.isNetworkAvailable())
        {
            ((TextView) owner.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        }
        else
        {
            ((TextView) owner.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }

        // Re-enabled so the user can retry from the same dialog.
        dialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        owner.activity.requestQueue.b(this);
    }
}
