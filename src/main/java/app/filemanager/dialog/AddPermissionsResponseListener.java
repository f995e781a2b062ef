package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the addPermissions and changePermissions replies: success closes the permissions dialog, a
 * failure shows the server text in it, and an expired session logs in again.
 */
public class AddPermissionsResponseListener implements Response.Listener<JSONObject> {
    public final PermissionsDialog dialog;

    public AddPermissionsResponseListener(PermissionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject result = response.getJSONObject("result");
            // Only the text "true", in any case, counts as success. A missing "result" or
            // "success" key throws JSONException and shows the generic error.
            if (Boolean.parseBoolean(result.getString("success"))) {
                dialog.dialog.dismiss();
            } else {
                // A missing "error" key also ends in the generic error.
                String error = result.getString("error");
                // Must match the server's text exactly. Any other text is shown in the dialog as
                // is.
                if (error.equals(dialog.activity.getString(R.string.session_expired_message_from_server))) {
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
            // Any other failure is reported as a crash rather than thrown out of the Volley
            // callback.
            Toast.makeText(dialog.activity, dialog.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            dialog.activity.reportCrash("permissions\t" + writer.toString());
        } finally {
            // Runs on every path, even after dismiss, so the button and progress state are always
            // reset.
            dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            dialog.hideProgress();
        }
    }
}
