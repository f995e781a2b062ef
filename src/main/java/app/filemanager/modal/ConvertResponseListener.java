/*
 * Handles a successful convert response. A true result.success refreshes the view being browsed,
 * clears the selection and closes the dialog. A false one shows the server's error, or, for the
 * session-expired message, closes the dialog and logs in again with saved credentials. Whatever
 * happens, the positive button is re-enabled and the progress is hidden at the end.
 */
package app.filemanager.modal;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.topaz.R;

import app.filemanager.adapter.FileEntry;
import app.filemanager.dialog.FileModalBase;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConvertResponseListener implements com.android.volley.Response.Listener {
    public final ConvertDialog convertDialog;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ConvertResponseListener(ConvertDialog convertDialog, androidx.appcompat.app.AlertDialog alertDialog) {
        this.convertDialog = convertDialog;
        this.dialog = alertDialog;
    }

    @Override
    public final void onResponse(Object obj) {
        FileModalBase fileModalBase = this.convertDialog;
        androidx.appcompat.app.AlertDialog alertDialog = this.dialog;
        JSONObject response = (JSONObject) obj;
        try {
            JSONObject jSONObject = response.getJSONObject("result");
            // success is read as text, so only "true" in any letter case counts. A missing key
            // throws JSONException and reaches the parse-error branch.
            if (Boolean.parseBoolean(jSONObject.getString("success"))) {
                FileEntry currentFolder = fileModalBase.activity.getCurrentFolder();
                // A search view is refreshed by repeating the search for its id instead of
                // reloading a folder listing.
                if ("searchRoot".equals(currentFolder.type)) {
                    fileModalBase.activity.searchAll(currentFolder.id);
                } else {
                    fileModalBase.activity.loadFileList(currentFolder);
                }
                fileModalBase.activity.clearSelection();
                alertDialog.dismiss();
            } else {
                String string = jSONObject.getString("error");
                // The session-expired case is recognised by an exact match against a string
                // resource.
                if (!string.equals(fileModalBase.activity.getString(R.string.session_expired_message_from_server))) {
                    TextView textView = (TextView) fileModalBase.dialogView.findViewById(R.id.errorMessage);
                    // An error whose text is "null" gets the invalid-filename message instead of
                    // showing the word null.
                    if ("null".equals(string)) {
                        textView.setText(R.string.error_invalid_filename);
                    } else {
                        textView.setText(string);
                    }
                } else {
                    alertDialog.dismiss();
                    fileModalBase.activity.loginWithSavedCredentials();
                }
            }
        } catch (JSONException unused) {
            // Malformed JSON, for example a response with no result object, logs the raw response
            // and shows the generic error.
            Log.v("Convert", "Error parsing response: " + response.toString());
            ((TextView) fileModalBase.dialogView.findViewById(R.id.errorMessage)).setText(fileModalBase.activity.getString(R.string.generic_error));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } catch (Throwable th) {
            Activity activity = fileModalBase.activity;
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            th.printStackTrace(new PrintWriter(writer));
            fileModalBase.activity.reportCrash("convert\t" + writer.toString());
        } finally {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            fileModalBase.hideProgress();
        }
    }
}
