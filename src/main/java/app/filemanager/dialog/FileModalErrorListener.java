package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;

import androidx.appcompat.app.AlertDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Transport failure of a file modal's request: hides progress, shows an offline or generic
 * message and re-enables the positive button so the user can retry.
 */
public class FileModalErrorListener implements Response.ErrorListener
{
    public final FileModalBase owner;
    /**
     * The dialog is passed in separately from owner, and its button is the one re-enabled.
     */
    public final AlertDialog dialog;

    public FileModalErrorListener(FileModalBase owner, AlertDialog dialog)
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
        // Only requests tagged with this listener object match.
        owner.activity.requestQueue.cancelAll(this);
    }
}
