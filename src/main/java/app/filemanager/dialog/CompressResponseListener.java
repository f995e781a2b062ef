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

import app.filemanager.adapter.FileEntry;

/**
 * Handles the server reply to a compress request. It either refreshes the listing and closes the
 * dialog, or shows the error inside the dialog.
 */
public class CompressResponseListener implements Response.Listener<JSONObject> {
    public final CompressDialog owner;

    public CompressResponseListener(CompressDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onResponse(JSONObject rootObject) {
        try {
            // A missing "result", "success" or "error" key throws JSONException, which is shown as
            // the generic error.
            JSONObject result = rootObject.getJSONObject("result");

            // Only a case-insensitive "true" counts as success.
            if (Boolean.parseBoolean(result.getString("success"))) {
                FileEntry dir = owner.activity.getCurrentFolder();

                // A search-result view is refreshed by re-running the search.
                if ("searchRoot".equals(dir.type)) {
                    owner.activity.searchAll(dir.id);
                } else {
                    // The listing is refreshed before the dialog closes, so the current folder is
                    // read while the modal is still up.
                    owner.activity.loadFileList(dir);
                }

                owner.dialog.dismiss();
            } else {
                String errText = result.getString("error");
                // A session-expiry message closes the dialog and starts a fresh login.
                if (errText.equals(owner.activity.getString(R.string.session_expired_message_from_server))) {
                    owner.dialog.dismiss();
                    owner.activity.loginWithSavedCredentials();
                } else {
                    ((TextView) owner.dialogView.findViewById(R.id.errorMessage)).setText(errText);
                }
            }
        } catch (JSONException e) {
            Log.v("Compress", "Error parsing response: " + rootObject.toString());
            ((TextView) owner.dialogView.findViewById(R.id.errorMessage)).setText(owner.activity.getString(R.string.generic_error));
        } catch (Throwable t) {
            Toast.makeText(owner.activity, owner.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            owner.activity.reportCrash("compress\t" + writer.toString());
        } finally {
            // Runs on every path, including after dismiss, so the button is never left disabled.
            owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            owner.hideProgress();
        }
    }
}
