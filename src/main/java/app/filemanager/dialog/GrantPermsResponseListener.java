/*
 * Handles the server's JSON reply for the holder dialog's request. On success it refreshes the
 * current view, rerunning the search when the folder is a search root, and then closes the dialog.
 * On a reported error it shows the server's text, or logs in again when the session has expired.
 * The finally block re-enables the positive button and hides progress on every path, including the
 * early return.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.topaz.R;

import app.filemanager.adapter.FileEntry;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;

public class GrantPermsResponseListener implements Response.Listener {
    public final CreateFolderDialog holder;

    public GrantPermsResponseListener(CreateFolderDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject responseObject = (JSONObject)response;

        try {
            JSONObject result = responseObject.getJSONObject("result");
            // The flag arrives as a string, and parseBoolean is true only for "true" in any letter
            // case, so a value such as "1" counts as a failure.
            if (Boolean.parseBoolean(result.getString("success"))) {
                FileEntry fileEntry = this.holder.activity.getCurrentFolder();
                if ("searchRoot".equals(fileEntry.type)) {
                    this.holder.activity.searchAll(fileEntry.id);
                } else {
                    this.holder.activity.loadFileList(fileEntry);
                }

                this.holder.dialog.dismiss();
            } else {
                String error = result.getString("error");
                // The server's error text must match the resource string exactly; on a match the
                // dialog closes and saved credentials are reused instead of showing the message.
                if (error.equals(this.holder.activity.getString(R.string.session_expired_message_from_server))) {
                    this.holder.dialog.dismiss();
                    this.holder.activity.loginWithSavedCredentials();
                    return;
                }

                ((TextView)this.holder.dialogView.findViewById(R.id.errorMessage)).setText(error);
            }
        } catch (JSONException e) {
            // getJSONObject and getString throw when "result", "success" or "error" is missing,
            // which lands here with the generic message.
            Log.v("grantPermsToGroups", "Error parsing response: " + responseObject.toString());
            ((TextView)this.holder.dialogView.findViewById(R.id.errorMessage)).setText(this.holder.activity.getString(R.string.generic_error));
        } catch (Throwable t) {
            // Any other failure is shown as a crash toast and reported with its stack trace under
            // this request's name, while the dialog stays open.
            Toast.makeText(this.holder.activity, this.holder.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter eSW = new StringWriter();
            t.printStackTrace(new PrintWriter(eSW));
            this.holder.activity.reportCrash("grantPermsToGroups\t" + eSW.toString());
        } finally {
            this.holder.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            this.holder.hideProgress();
        }

    }
}
