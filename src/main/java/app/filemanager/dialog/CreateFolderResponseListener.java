/*
 * Handles the reply to createFolder, whose status is nested under "result". On success at a
 * Dropbox team root it reads the created folder id and starts grantGroupPermissions, leaving the
 * dialog open. Elsewhere it refreshes the listing, re-running the search when the active folder is
 * a search root, and then closes the dialog. On failure it shows the server's error, or logs in
 * again when the session has expired.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.filemanager.adapter.FileEntry;

import com.android.volley.Response;

import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFolderResponseListener implements Response.Listener {
    public final CreateFolderDialog dialog;

    public CreateFolderResponseListener(CreateFolderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Object o) {
        JSONObject jResponse = (JSONObject) o;
        // Set once the grant request starts, so the finally block leaves the button disabled and
        // progress showing until that request answers.
        boolean granting = false;
        try {
            JSONObject result = jResponse.getJSONObject("result");

            if (Boolean.parseBoolean(result.getString("success"))) {
                // Uses the provider and path captured in the dialog's fields at submit time, not
                // the folder that is open now.
                if (dialog.isDropboxTeamRoot(dialog.provider, dialog.currentPath)) {
                    String teamFolderId = result.getString("createdFolderId");
                    CreateFolderDialog.grantGroupPermissions(dialog, teamFolderId);
                    granting = true;
                } else {
                    FileEntry activeFolder = dialog.activity.getCurrentFolder();
                    // A "searchRoot" folder stands for search results, so the search is run again
                    // with its id instead of listing the folder.
                    if ("searchRoot".equals(activeFolder.type)) {
                        dialog.activity.searchAll(activeFolder.id);
                    } else {
                        dialog.activity.loadFileList(activeFolder);
                    }
                    dialog.dialog.dismiss();
                }
            } else {
                String error = result.getString("error");
                if (error.equals(dialog.activity.getString(R.string.session_expired_message_from_server))) {
                    dialog.dialog.dismiss();
                    dialog.activity.loginWithSavedCredentials();
                } else {
                    ((TextView) dialog.dialogView.findViewById(R.id.errorMessage)).setText(error);
                }
            }
        } catch (JSONException ex) {
            Log.v("Create Folder", "Error parsing response: " + jResponse.toString());
            ((TextView) dialog.dialogView.findViewById(R.id.errorMessage)).setText(dialog.activity.getString(R.string.generic_error));
        } catch (Throwable ex) {
            // Any other failure is shown as a crash toast and reported with its stack trace.
            Toast.makeText(dialog.activity, dialog.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            dialog.activity.reportCrash("createFolder\t" + sw.toString());
        } finally {
            // Runs on every outcome, including after a dismiss, so a dialog left open is never
            // stuck with a disabled button or a spinner. While the grant request is pending its
            // listeners do this instead.
            if (!granting) {
                dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                dialog.hideProgress();
            }
        }
    }
}
