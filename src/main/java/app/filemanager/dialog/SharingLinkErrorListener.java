package app.filemanager.dialog;

import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;

/**
 * Transport failure of the sharing-link request: the link field is cleared and an offline or
 * generic message is shown in the permissions dialog.
 */
public class SharingLinkErrorListener implements Response.ErrorListener {
    public final PermissionsDialog dialog;
    public final EditText sharingLinkField;

    public SharingLinkErrorListener(PermissionsDialog dialog, EditText sharingLinkField) {
        this.dialog = dialog;
        this.sharingLinkField = sharingLinkField;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Progress is hidden on every error. The field is cleared so that no link from an earlier
        // reply stays visible next to the error.
        dialog.hideProgress();
        sharingLinkField.setText("");
        if (!dialog.activity.isNetworkAvailable()) {
            ((TextView) dialog.contentView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        } else {
            ((TextView) dialog.contentView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }
        dialog.activity.requestQueue.cancelAll(this);
    }
}
