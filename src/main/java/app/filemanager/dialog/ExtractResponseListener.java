/*
 * Handles the server's reply to an extract request. On success it refreshes the listing the user
 * is viewing and closes the dialog. On an expired session it closes the dialog and logs in again
 * with saved credentials; on any other error it shows the server's text in the dialog. Every path
 * ends by re-enabling the positive button and hiding progress.
 */
package app.filemanager.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import com.android.volley.Response;

public class ExtractResponseListener implements Response.Listener {
    public final ExtractDialog owner;

    public ExtractResponseListener(ExtractDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject rootObject = (JSONObject) response;
        try {
            JSONObject result = rootObject.getJSONObject("result");

            // The flag is read as a string and then parsed, so both JSON true and "true" count as
            // success; a missing "result" or "success" key throws and leads to the generic error
            // below.
            if (Boolean.parseBoolean(result.getString("success"))) {
                FileEntry dir = owner.activity.getCurrentFolder();

                // A search-results root is refreshed by running the search again with its id, not
                // by reloading it as a folder.
                if ("searchRoot".equals(dir.type)) {
                    owner.activity.searchAll(dir.id);
                } else {
                    owner.activity.loadFileList(dir);
                }

                owner.dialog.dismiss();
            } else {
                String errText = result.getString("error");
                // Matched as exact text against the resource string; any other error text is shown
                // to the user as it is.
                if (errText.equals(owner.activity.getString(R.string.session_expired_message_from_server))) {
                    owner.dialog.dismiss();
                    owner.activity.loginWithSavedCredentials();
                } else {
                    TextView errorView = (TextView) owner.dialogView.findViewById(R.id.errorMessage);
                    errorView.setText(errText);
                }
            }
        } catch (JSONException e) {
            Log.v("Extract", "Error parsing response: " + rootObject.toString());
            TextView errorView = (TextView) owner.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(owner.activity.getString(R.string.generic_error));
        } catch (Throwable t) {
            Activity activity = owner.activity;
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            owner.activity.reportCrash("extract\t" + writer.toString());
        } finally {
            // Runs on every path, including the crash path, so the button disabled by
            // ExtractDialog's click handler is always enabled again.
            owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            owner.hideProgress();
        }
    }
}
