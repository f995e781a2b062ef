package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;

import androidx.appcompat.app.AlertDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class DecryptErrorListener implements Response.ErrorListener
{
    public final DecryptDialog owner;
    public final AlertDialog dialog;

    public DecryptErrorListener(DecryptDialog owner, AlertDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error)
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
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        owner.activity.requestQueue.cancelAll(this);
    }
}
