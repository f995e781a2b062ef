/*
 * Handles the server's JSON reply to an encrypt request. On success it refreshes the current view,
 * clears the selection and closes the dialog. A session-expired error closes the dialog and logs
 * in again. Other errors or unparseable replies are shown in the dialog, and unexpected exceptions
 * are reported as crashes. Every path ends by re-enabling the encrypt button and hiding the
 * progress indicator.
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
import androidx.appcompat.app.AlertDialog;

public class EncryptResponseHandler implements Response.Listener {
	public final EncryptModal encryptModal;
	public final AlertDialog dialog;

	public EncryptResponseHandler(EncryptModal encryptModal, AlertDialog alertDialog) {
		this.encryptModal = encryptModal;
		this.dialog = alertDialog;
	}

	@Override
	public void onResponse(Object response1) {
		JSONObject response = (JSONObject) response1;
		try {
			JSONObject result = response.getJSONObject("result");
			// Only a "success" value reading "true" in any letter case counts as success.
			if (Boolean.parseBoolean(result.getString("success"))) {
				FileEntry currentFolder = encryptModal.activity.getCurrentFolder();
				// A search-root folder is refreshed by rerunning its search, and any other folder
				// by reloading its file list.
				if("searchRoot".equals(currentFolder.type)) {
					encryptModal.activity.searchAll(currentFolder.id);
				}else{
					encryptModal.activity.loadFileList(currentFolder);
				}
				// The selection is cleared only on success, so it stays in place when the user
				// needs to retry.
				encryptModal.activity.clearSelection();
				dialog.dismiss();
			} else {
				String error = result.getString("error");
                // Only this exact server message triggers a new login with saved credentials.
                if(error.equals(encryptModal.activity.getString(R.string.session_expired_message_from_server))){
                    dialog.dismiss();
                    encryptModal.activity.loginWithSavedCredentials();
                }else{
					((TextView) encryptModal.dialogView.findViewById(R.id.errorMessage)).setText(error);
                }
			}
		} catch (JSONException e) {
			Log.v("Encrypt", "Error parsing response: " + response.toString());
			((TextView) encryptModal.dialogView.findViewById(R.id.errorMessage)).setText(encryptModal.activity.getString(R.string.generic_error));
		} catch (Throwable ex) {
			// Other failures show a toast and report the stack trace tagged "encrypt".
			Toast.makeText(encryptModal.activity, encryptModal.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
			StringWriter stringWriter = new StringWriter();
			ex.printStackTrace(new PrintWriter(stringWriter));
			String exceptionAsString = stringWriter.toString();
			encryptModal.activity.reportCrash("encrypt" + "\t" + exceptionAsString);
		} finally {
			// This undoes the button disabling from EncryptClickListener and the progress shown by
			// EncryptModal.encrypt, whatever the outcome.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			encryptModal.hideProgress();
		}
	}
}
