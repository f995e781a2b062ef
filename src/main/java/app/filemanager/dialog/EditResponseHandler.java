/*
 * Handles the server's JSON reply to an edit request. On success it refreshes the current view and
 * closes the dialog. A session-expired error closes the dialog and logs in again with saved
 * credentials. Any other server error, or a reply that cannot be parsed, is shown in the dialog's
 * error field. Unexpected exceptions are reported as crashes. Every path ends by re-enabling the
 * positive button.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.filemanager.adapter.FileEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class EditResponseHandler implements Response.Listener {

    public final EditFileDialog owner;

    public EditResponseHandler(EditFileDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object response1) {
        JSONObject response = (JSONObject) response1;
        JSONObject result;
        String error;
        try {
            result = response.getJSONObject("result");
            // Success is read as text and parsed, so only a value reading "true" in any letter
            // case counts; anything else takes the error branch.
            if (Boolean.parseBoolean(result.getString("success"))) {
                FileEntry fileEntry = owner.activity.getCurrentFolder();
                // A search-root folder is refreshed by rerunning the search with its id, because
                // it is not a folder that can be listed.
                if("searchRoot".equals(fileEntry.type)) {
                    owner.activity.searchAll(fileEntry.id);
                }else{
                    owner.activity.loadFileList(fileEntry);
                }
                owner.dialog.dismiss();
            } else {
                error = result.getString("error");
                // The server's error text is compared exactly with a string resource, so only that
                // message triggers a new login.
                if(error.equals(owner.activity.getString(R.string.session_expired_message_from_server))){
	                owner.dialog.dismiss();
                    owner.activity.loginWithSavedCredentials();
                }else{
	                owner.dialogView.<TextView>findViewById(R.id.errorMessage).setText(error);
                }
            }
        } catch (JSONException e) {
            Log.v("Edit", "Error parsing response: " + response.toString());
            owner.dialogView.<TextView>findViewById(R.id.errorMessage).setText(owner.activity.getString(R.string.generic_error));
        } catch (Throwable ex) {
            // Any other failure shows a toast and sends the stack trace to reportCrash, tagged
            // "edit".
            Toast.makeText(owner.activity, owner.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter stringWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(stringWriter));
            String exceptionAsString = stringWriter.toString();
            owner.activity.reportCrash("edit" + "\t" + exceptionAsString);
        } finally {
            // This runs after success, server error, parse failure and crash alike, so the button
            // is never left disabled.
            owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
