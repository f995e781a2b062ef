/*
 * Handles the JSON reply to a shard request. The result object's success field is read as text and
 * parsed. On success, the current folder is refreshed and the dialog closes. On failure, a
 * session-expired error closes the dialog and logs in again with saved credentials, while any
 * other server error is shown in the dialog. Whatever the outcome, the finally block re-enables
 * the submit button and hides progress.
 */
package app.filemanager.modal;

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

public final class ShardResponseListener implements com.android.volley.Response.Listener {
    public final ShardModal modal;

    public ShardResponseListener(ShardModal modal) {
        this.modal = modal;
    }

    @Override
    public final void onResponse(Object response) {
        final ShardModal $this = this.modal;
        JSONObject reponseBody = (JSONObject) response;
        try {
            JSONObject result = reponseBody.getJSONObject("result");
            // getString also accepts a JSON boolean and renders it as text, and parseBoolean is
            // true only for "true" in any letter case; values such as "1" or "yes" count as
            // failure.
            boolean success = Boolean.parseBoolean(
                    result.getString("success"));
            if (success) {
                FileEntry folder = $this.activity.getCurrentFolder();
                // A folder of type "searchRoot" is refreshed by rerunning the search with its id;
                // any other folder is reloaded as a listing.
                if ("searchRoot".equals(folder.type)) {
                    $this.activity.searchAll(folder.id);
                } else {
                    $this.activity.loadFileList(folder);
                }
                $this.dialog.dismiss();
            } else {
                String errorMessage = result.getString("error");
                // The server text must exactly equal the app's own session-expired string for the
                // relogin path to run; otherwise it is shown verbatim.
                if (errorMessage.equals($this.activity.getString(R.string.session_expired_message_from_server))) {
                    $this.dialog.dismiss();
                    $this.activity.loginWithSavedCredentials();
                } else {
                    ((TextView) $this.dialogView.findViewById(R.id.errorMessage))
                            .setText(errorMessage);
                }

            }
        } catch (JSONException e) {
            // Reached when result, success or, on failure, error is missing; the raw body is
            // logged at verbose level and a generic message is shown.
            Log.v("Shard", "Error parsing response: " + reponseBody.toString());
            ((TextView) $this.dialogView.findViewById(R.id.errorMessage))
                    .setText($this.activity.getString(R.string.generic_error));
        } catch (Throwable tr) {
            // Any other throwable is reported as an app crash with a "shard" tag.
            Toast.makeText($this.activity, $this.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            tr.printStackTrace(printWriter);
            $this.activity.reportCrash("shard\t" + writer.toString());
        } finally {
            // Runs on every outcome, so the button disabled by the submit click is enabled again
            // even after a dismiss or a crash report.
            $this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            $this.hideProgress();
        }
    }
}
