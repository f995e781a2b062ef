/*
 * Builds the encrypt dialog for the first selected item and posts the encrypt request.
 * showEncryptDialog fills the dialog and sets the current folder as the default destination. It
 * then relies on EncryptDialogShowListener and EncryptClickListener to validate input before
 * encrypt is called. encrypt sends the item's fields, the chosen destination, the new name and the
 * key to the file manager URL. EncryptResponseHandler or EncryptErrorHandler then finish the flow.
 */
package app.filemanager.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.filemanager.adapter.FileEntry;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;

public class EncryptModal extends FileModalBase {

	/**
	 * Encryption works only on the first entry of the inherited items list, captured when the
	 * modal is built.
	 */
	public final FileEntry selectedItem3;

	public EncryptModal(FileManagerActivity activity) {
		super(activity);
		selectedItem3 = items.get(0);
	}

	public void showEncryptDialog() {
		try {

			LayoutInflater inflater = activity.getLayoutInflater();

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
			alertDialogBuilder.setTitle(R.string.encrypt);
			dialogView = inflater.inflate(R.layout.modal_encrypt, activity.modalContainer, false);
			alertDialogBuilder.setView(dialogView);
			TextView instructionText = dialogView.findViewById(R.id.encryptModalText);
			// The bold span runs from the end of the prompt to the end of the text, so the space
			// and the item name are bold. For example, an 18-character prompt plus " a.txt" gives
			// a 24-character text, with characters 18 to 24 in bold.
			int boldEndIndex = activity.getString(R.string.enter_new_name_for).length();
			String fullText = activity.getString(R.string.enter_new_name_for) + " " + selectedItem3.displayName;
			SpannableString objSpanned = new SpannableString(fullText);
			StyleSpan bss = new StyleSpan(Typeface.BOLD);
			objSpanned.setSpan(bss, boldEndIndex, objSpanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			instructionText.setText(objSpanned);
			SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE);
			// The suffix defaults to empty, so without this preference the proposed name is the
			// same as the original display name.
			String encryptExtension = prefs.getString("encrypt_extension", "");
			((EditText) dialogView.findViewById(R.id.newName)).setText(selectedItem3.displayName + encryptExtension);
			((TextView) dialogView.findViewById(R.id.keyModalText)).setText(String.format(activity.getString(R.string.enter_encrypt_key), selectedItem3.displayName));
			((TextView) dialogView.findViewById(R.id.selectedItemName)).setText(selectedItem3.displayName);
			// selectedItem starts as the current folder. encrypt later sends its path and id as
			// the destination.
			selectedItem = activity.getCurrentFolder();
			((TextView) dialogView.findViewById(R.id.selectedPath)).setText(selectedItem.path);
			((TextView) dialogView.findViewById(R.id.selectedAccount)).setText(defaultAccount);
			// currentAccount and currentView are later sent as destinationProvider and
			// destinationAccount.
			currentAccount = defaultView;
			currentView = defaultAccount;
			final EncryptModal modal = this;
			dialogView.findViewById(R.id.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView) dialogView.findViewById(R.id.errorMessage)).setText("");
					new SelectDestinationDialog(modal).showSelectDestinationDialog();
				}
			});

			// The handler is empty because the real click handling is attached in
			// EncryptDialogShowListener. Declaring the button is still needed so that it exists.
			alertDialogBuilder.setPositiveButton(R.string.encrypt, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			final AlertDialog alertDialog = alertDialogBuilder.create();
			// The show listener must be registered before show(), so it runs once the buttons
			// exist.
			alertDialog.setOnShowListener(new EncryptDialogShowListener(this, alertDialog));
			alertDialog.show();

		} catch (Throwable e) {
			// Any failure while building the dialog is reported as a crash, tagged
			// "showModal-encrypt".
			Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter));
			activity.reportCrash("showModal-encrypt" + "\t" + stringWriter.toString());
		}
	}

	/**
	 * Called by EncryptClickListener after the name and key pass validation. The dialog is passed
	 * along so the response handlers can dismiss it or re-enable its button.
	 */
	public void encrypt(AlertDialog alertDialog, String newName, String encryptKey) {
		try {
			// The progress indicator is hidden again by EncryptResponseHandler or
			// EncryptErrorHandler.
			showProgress();
			JSONObject params = new JSONObject();
			try {
				// Source fields come from selectedItem3, and the destination comes from
				// selectedItem, currentAccount and currentView. The new name is sent under two
				// keys.
				FileEntry currentFolder = activity.getCurrentFolder();
				params.put("action", "encrypt");
				params.put("fileId", selectedItem3.id);
				params.put("item", selectedItem3.path);
				params.put("fileSize", selectedItem3.parentId);
				// isDirectory is true only when the item's type is exactly "dir".
				params.put("isDirectory", selectedItem3.type.equals("dir"));
				params.put("parentId", currentFolder.id);
				params.put("newPath", selectedItem.path);
				params.put("singleFileName", newName);
				params.put("encryptedFilename", newName);
				params.put("encryptionKey", encryptKey);
				params.put("destinationFolderId", selectedItem.id);
				params.put("destinationProvider", currentAccount);
				params.put("destinationAccount", currentView);
				params.put("accountName", selectedItem3.sourceDrive);
				params.put("provider", selectedItem3.description);
			} catch (JSONException e) {
				Log.v("Encrypt", e.getMessage());
				((TextView) dialogView.findViewById(R.id.errorMessage)).setText(activity.getString(R.string.generic_error));
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}
			String url = activity.getString(R.string.filemanager_url);
			// Volley passes the parsed reply to EncryptResponseHandler and any failure to
			// EncryptErrorHandler.
			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, params,
					new EncryptResponseHandler(this, alertDialog), new EncryptErrorHandler(this, alertDialog));
			// With zero retries, a failed request goes straight to EncryptErrorHandler and is not
			// resent.
			request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
			activity.requestQueue.add(request);
		} catch (Throwable e) {
			// Failures while building or queuing the request are reported with the same crash tag
			// as the dialog setup.
			Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter));
			activity.reportCrash("showModal-encrypt" + "\t" + stringWriter.toString());
		}
	}
}
