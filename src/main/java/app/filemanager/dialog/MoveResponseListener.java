/*
 * Handles the server's reply to a move request started from MoveDialog, reading the nested result
 * object. On success it refreshes whatever the activity is showing, clears the selection and
 * closes the dialog. On failure it either logs back in or shows the server's error inside the
 * dialog. Whatever happens, the finally block re-enables the positive button and hides the
 * dialog's progress, so the user can try again.
 */
package app.filemanager.dialog;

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
import androidx.appcompat.app.AlertDialog;
import com.android.volley.Response;

public class MoveResponseListener implements Response.Listener {
    public final MoveDialog host;
    public final AlertDialog dialog;

    public MoveResponseListener(MoveDialog host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject jsonResp = (JSONObject) response;
        try {
            JSONObject result = jsonResp.getJSONObject("result");
            // success arrives as a string inside result, so Boolean.parseBoolean maps "true" in
            // any letter case to true and sends every other value, such as "yes", to the failure
            // branch.
            if (Boolean.parseBoolean(result.getString("success"))) {
                FileEntry current = host.activity.getCurrentFolder();
                // When the current entry is a search root, the move is shown by rerunning the
                // search with its id; any other entry is reloaded as a folder.
                if("searchRoot".equals(current.type)) {
                    host.activity.searchAll(current.id);
                }
                else {
                    host.activity.loadFileList(current);
                }
                host.activity.clearSelection();
                dialog.dismiss();
            } else {
                String error = result.getString("error");
                // The session-expired case is matched by exact, case-sensitive equality with a
                // string resource, so the resource must match the server text word for word.
                if(error.equals(host.activity.getString(R.string.session_expired_message_from_server))){
                    dialog.dismiss();
                    host.activity.loginWithSavedCredentials();
                }
                else {
                    ((TextView) host.dialogView.findViewById(R.id.errorMessage)).setText(error);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        } catch (JSONException jsonException) {
            Log.v("Move", "Error parsing response: " + jsonResp.toString());
            ((TextView)host.dialogView.findViewById(R.id.errorMessage)).setText(host.activity.getString(R.string.generic_error));
        } catch (Throwable e) {
            Toast.makeText(host.activity, host.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            host.activity.reportCrash("move\t" + sw.toString());
        }
        finally {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            host.hideProgress();
        }
    }
}
