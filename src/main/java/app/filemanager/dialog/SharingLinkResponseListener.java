package app.filemanager.dialog;

import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts the sharing link of the permissions dialog's item into the link field, or shows the
 * server's error in the dialog.
 */
public class SharingLinkResponseListener implements Response.Listener<JSONObject> {
    public final PermissionsDialog dialog;
    public final EditText sharingLinkField;

    public SharingLinkResponseListener(PermissionsDialog dialog, EditText sharingLinkField) {
        this.dialog = dialog;
        this.sharingLinkField = sharingLinkField;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject result = response.getJSONObject("result");
            // Only the string "true", in any letter case, counts as success. A missing key throws
            // and shows the generic error.
            if (Boolean.parseBoolean(result.getString("success"))) {
                sharingLinkField.setText(result.getString("sharingLink"));
            } else {
                String error = result.getString("error");
                if (error.equals(dialog.activity.getString(R.string.session_expired_message_from_server))) {
                    // On an expired session the permissions dialog closes and a login with saved
                    // credentials starts, instead of showing the message.
                    dialog.dialog.dismiss();
                    dialog.activity.loginWithSavedCredentials();
                } else {
                    ((TextView) dialog.contentView.findViewById(R.id.errorMessage)).setText(error);
                }
            }
        } catch (JSONException e) {
            Log.v("Permissions", "Error parsing response: " + response.toString());
            ((TextView) dialog.contentView.findViewById(R.id.errorMessage)).setText(dialog.activity.getString(R.string.generic_error));
        } catch (Throwable t) {
            // Any other failure is reported as a crash, with the stack trace prefixed by
            // "getSharingLink" and a tab.
            Toast.makeText(dialog.activity, dialog.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            dialog.activity.reportCrash("getSharingLink\t" + writer.toString());
        } finally {
            // Runs on every path, including the crash path, so progress is always hidden.
            dialog.hideProgress();
        }
    }
}
