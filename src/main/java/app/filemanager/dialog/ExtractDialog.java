/*
 * Shows a modal for extracting the selected archive into a folder the user picks, then posts an
 * "extract" request to the file-manager URL through the activity's Volley queue. The constructor
 * captures the activity's selected item. showExtractModal builds the view, pre-fills a folder name
 * with the extension removed, and sets the current folder as the destination. The positive
 * button's handler is attached in an OnShowListener so it can validate input and keep the dialog
 * open. The request's success listener, ExtractResponseListener, reads this object's dialog and
 * dialogView to refresh the file list or show an error.
 */
package app.filemanager.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import app.util.CrashReporter;
import androidx.appcompat.app.AlertDialog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public class ExtractDialog extends FileModalBase {

    /**
     * Public so ExtractResponseListener can dismiss it and re-enable its positive button once the
     * server answers.
     */
    public AlertDialog dialog;
    /**
     * Captured once in the constructor, so this reference is not changed when the activity's
     * selectedItem field is later reassigned.
     */
    public final FileEntry item;

    public ExtractDialog(FileManagerActivity act) {
        super(act);
        this.item = act.selectedItem;
        // parsed but not used
        Integer.parseInt(act.getString(R.string.FILE_MANAGER_EXTRACT_TIMEOUT));
    }

    public void showExtractModal() {
        try {
            LayoutInflater li = activity.getLayoutInflater();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            dialogBuilder.setTitle(R.string.extract);
            dialogView = li.inflate(R.layout.modal_extract, activity.modalContainer, false);
            dialogBuilder.setView(dialogView);


            SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE);
            // An empty default means no extension is known; lastIndexOf("") then returns the
            // name's length, so the prefilled name stays whole.
            String extractExtension = prefs.getString("compress_extension", "");

            TextView modalText = (TextView) dialogView.findViewById(R.id.extractModalText);
            // The bold span starts right after the prompt text, so the space and the item's name
            // are bold; with a 20-character prompt and name "a.zip" the message has 26 characters
            // and characters 20 to 26 are bold.
            int fontBoldStart = activity.getString(R.string.enter_new_name_for).length();
            String modalMsg = activity.getString(R.string.enter_new_name_for) + " " + item.displayName;
            Spannable modalSpannable = new SpannableString(modalMsg);
            modalSpannable.setSpan(new StyleSpan(Typeface.BOLD), fontBoldStart, modalSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            modalText.setText(modalSpannable);

            String newName = item.displayName;
            // With extension ".zip", "photos.zip" gives index 6 and the field is prefilled with
            // "photos"; the check below also accepts index 0, unlike the one at send time.
            int extPos = newName.lastIndexOf(extractExtension);

            if (extPos >= 0) {
                newName = item.displayName.substring(0, extPos);
            }

            EditText editText = (EditText) dialogView.findViewById(R.id.newName);
            editText.setText(newName);

            // The current folder is the starting destination; the request reads selectedItem,
            // currentAccount and currentView only when the button is pressed, so whatever they
            // hold then is what is sent.
            selectedItem = activity.getCurrentFolder();
            setSelectedPath(selectedItem.path);
            ((TextView) dialogView.findViewById(R.id.selectedAccount)).setText(defaultAccount);


            currentAccount = defaultView;
            currentView = defaultAccount;

            final FileModalBase self = this;
            // Clears any earlier error before opening the destination picker, which is given this
            // modal as its owner.
            dialogView.findViewById(R.id.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) dialogView.findViewById(R.id.errorMessage)).setText("");
                    SelectDestinationDialog selectDestinationDialog = new SelectDestinationDialog(self);
                    selectDestinationDialog.showSelectDestinationDialog();
                }
            });

            dialogBuilder.setPositiveButton(R.string.extract, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    //leave this blank and override OnShowListener below to override automatic dismiss
                }
            });

            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    //do nothing - will dismiss
                }
            });

            // getButton only returns the dialog's buttons after it has been shown, which is why
            // the positive button's handler is attached in onShow rather than here.
            dialog = dialogBuilder.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Replacing the button's own listener removes the automatic dismiss, so the
                    // dialog stays open both for validation errors and while waiting for the
                    // server's reply.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Disabled at once so repeated taps cannot queue duplicate extract
                            // requests; it is re-enabled below on a validation error, or later by
                            // ExtractResponseListener.
                            button.setEnabled(false);
                            TextView txtNewName = (TextView) dialogView.findViewById(R.id.newName);
                            String newName = txtNewName.getText().toString().trim();
                            String zipPassword = ((TextView) dialogView.findViewById(R.id.zipPassword)).getText().toString().trim();

                            // Rejects an empty name. For providers other than "gdrive", it also
                            // rejects a name already in the current listing when the destination
                            // is still the current folder.
                            if (newName.equals("") || (!defaultView.equals("gdrive") && activity.containsFileName(newName) && isCurrentFolderSelected())) {
                                TextView errorView = (TextView) dialogView.findViewById(R.id.errorMessage);
                                errorView.setText(R.string.error_invalid_filename);
                                button.setEnabled(true);
                            } else {
                                activity.hideKeyboard(txtNewName);

                                try {
                                    // The progress indicator shown here is hidden by
                                    // ExtractResponseListener in its finally block.
                                    showProgress();
                                    JSONObject params = new JSONObject();
                                    activity.getCurrentFolder();
                                    try {
                                        params.put("action", "extract");
                                        params.put("fileId", item.id);
                                        params.put("fileSize", item.parentId);
                                        params.put("item", item.path);
                                        params.put("parentId", item.owner);
                                        params.put("newPath", selectedItem.path);
                                        params.put("destinationFolderId", selectedItem.id);

                                        // The extension is stripped a second time, because the
                                        // user may have typed it back into the field; a name that
                                        // is only the extension is kept whole, never sent empty.
                                        int idx = newName.lastIndexOf(activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE).getString("compress_extension", ""));

                                        if (idx > 0) {
                                            newName = newName.substring(0, idx);
                                        }

                                        // folderName is the trimmed text from the field, with any
                                        // extension removed as described above; a typed
                                        // "photos.zip" is sent as "photos".
                                        params.put("folderName", newName);
                                        params.put("zipPassword", zipPassword);
                                        // Sent as true only when the item's type is exactly "dir".
                                        params.put("isDirectory", item.type.equals("dir"));
                                        params.put("accountName", defaultAccount);
                                        params.put("destinationProvider", currentAccount);
                                        params.put("destinationAccount", currentView);
                                        params.put("provider", defaultView);
                                    } catch (JSONException e) {
                                        Log.v("Extract", e.getMessage());
                                        TextView errorView = (TextView) dialogView.findViewById(R.id.errorMessage);
                                        errorView.setText(activity.getString(R.string.generic_error));
                                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                    }

                                    String url = activity.getString(R.string.filemanager_url);
                                    // Success replies go to ExtractResponseListener. Errors go to
                                    // FileModalErrorListener, which is given this dialog.
                                    Request jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                                            new ExtractResponseListener(ExtractDialog.this), new FileModalErrorListener(ExtractDialog.this, dialog));

                                    // retry policy
                                    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
                                    // The retry policy above allows zero retries, so Volley sends
                                    // the request only once and a slow reply never causes a second
                                    // extract to be posted.
                                    activity.requestQueue.add(jsObjRequest);
                                } catch (Throwable t) {
                                    // Any failure while building or queuing the request is caught
                                    // here and reported through CrashReporter with the
                                    // "showModal-extract" prefix, so it never reaches the click
                                    // dispatcher.
                                    StringWriter sw = CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
                                    CrashReporter.writeException(sw, t);
                                    CrashReporter.sendReport(sw, CrashReporter.reportPrefix("showModal-extract\t"), activity);
                                }
                            }
                        }
                    });
                }
            });

            dialog.show();
        } catch (Throwable t) {
            // Failures while inflating or building the dialog are reported under the same
            // "showModal-extract" prefix as failures from the button.
            StringWriter sw = CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            CrashReporter.writeException(sw, t);
            CrashReporter.sendReport(sw, CrashReporter.reportPrefix("showModal-extract\t"), activity);
        }
    }
}
