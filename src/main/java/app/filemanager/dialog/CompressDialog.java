/*
 * Shows a modal that lets the user name an archive for the selected entries, pick a destination
 * folder and an optional password, and then posts a compress request to the file-manager service.
 * showCompressModal builds the view from FileModalBase state (items, the selected destination and
 * the account fields). The positive button's real handler is attached only in the OnShowListener,
 * so validation failures keep the dialog open. On submit, each selected item adds one entry to six
 * parallel JSON arrays, and a Volley POST is queued whose result goes to CompressResponseListener
 * or FileModalErrorListener. A throwable raised during setup or submit is sent through
 * CrashReporter instead of propagating.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import app.util.CrashReporter;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import app.filemanager.adapter.FileEntry;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompressDialog extends FileModalBase {

    /**
     * Set by showCompressModal; the show listener reads it to get the positive button, which
     * exists only once the dialog is shown.
     */
    public AlertDialog dialog;

    public CompressDialog(FileManagerActivity activity) {
        super(activity);
    }

    public void showCompressModal() {
        try {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            // Captured for the anonymous listeners, where this would refer to the listener itself.
            final CompressDialog compressDialog = this;

            AlertDialog.Builder modalBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            modalBuilder.setTitle(R.string.compress);
            dialogView = layoutInflater.inflate(R.layout.modal_compress, activity.modalContainer, false);
            modalBuilder.setView(dialogView);

            final TextView compressModalText = (TextView) dialogView.findViewById(R.id.compressModalText);

            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences userPref = activity.getSharedPreferences(activity.getString(R.string.user_pref_name), 0);
            final String compressExtension = userPref.getString("compress_extension", ".zip");

            // In multi-select mode the prompt shows only the item count (three items give the text
            // formatted with 3) and the name field is left as inflated; in single mode the prompt
            // uses the one item's display name.
            if (activity.multiSelectMode) {
                String multi = activity.getString(R.string.enter_name_for_compression_multi);
                multi = String.format(multi, items.size());

                compressModalText.setText(multi);
            } else {
                FileEntry item = items.get(0);
                String str = activity.getString(R.string.enter_name_for_compression_single);
                str = String.format(str, item.displayName);
                compressModalText.setText(str);

                EditText newName = (EditText) dialogView.findViewById(R.id.newName);
                // The saved extension (".zip" if the preference is unset) is appended to the first
                // item's name.
                newName.setText(item.displayName + compressExtension);
            }

            final ImageButton showDetailsButton = (ImageButton) dialogView.findViewById(R.id.showDetailsButton);
            final ImageButton hideDetailsButton = (ImageButton) dialogView.findViewById(R.id.hideDetailsButton);
            final LinearLayout selectedItemsList = (LinearLayout) dialogView.findViewById(R.id.selectedItemsList);
            // Lists every selected entry's display name in the collapsible details section; the 10
            // px left padding indents each row.
            for (FileEntry item : items) {
                // Create a new TextView
                TextView rowTextView = new TextView(activity);
                // Set the data to display on that TextView
                rowTextView.setText(item.displayName);
                // Set the padding of the text
                rowTextView.setPadding(10,0,0,0);
                // Add the TextView to the layout
                selectedItemsList.addView(rowTextView);
            }

            // the current folder is the default destination
            selectedItem = activity.getCurrentFolder();
            // The current folder is the starting destination; its path and id are what the request
            // sends unless the destination picker changes selectedItem.
            setSelectedPath(selectedItem.path);

            // defaultAccount is shown as the initial destination account; the two fields assigned
            // next are sent as destinationProvider and destinationAccount.
            TextView destinationAccount = (TextView) dialogView.findViewById(R.id.selectedAccount);
            destinationAccount.setText(defaultAccount);
            currentAccount = defaultView;
            currentView = defaultAccount;

            // onClick for change destination dialog
            dialogView.findViewById(R.id.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView)dialogView.findViewById(R.id.errorMessage)).setText("");
                    // Hands this dialog to the destination picker; the error text is cleared first
                    // so a stale message does not remain after choosing.
                    SelectDestinationDialog selectDestinationDialog = new SelectDestinationDialog(compressDialog);
                    selectDestinationDialog.showSelectDestinationDialog();
                }
            });

            // The show and hide buttons swap visibility, so only one of them is visible at a time.
            showDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItemsList.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    hideDetailsButton.setVisibility(View.VISIBLE);
                }
            });

            hideDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItemsList.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                    showDetailsButton.setVisibility(View.VISIBLE);
                }
            });

            // A no-op, because a builder button listener would dismiss the dialog on every tap;
            // the real handler is installed in onShow.
            modalBuilder.setPositiveButton(R.string.compress, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //do nothing
                }
            });

            modalBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            dialog = modalBuilder.create();

            // getButton returns the button only after the dialog is shown, which is why the
            // handler is attached here.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {

                   Button compressButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    compressButton.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            // Disabled until validation fails or the request is queued, so
                            // repeated taps cannot queue duplicate compress requests.
                            compressButton.setEnabled(false);

                            TextView filename = (TextView) dialogView.findViewById(R.id.newName);
                            // Whitespace is trimmed, so a name made only of spaces counts as empty
                            // and is rejected below.
                            String compressedFilename = filename.getText().toString().trim();

                            TextView passwordTextView = (TextView) dialogView.findViewById(R.id.zipPassword);
                            // An empty password is sent as an empty string.
                            String compressionPassword = passwordTextView.getText().toString().trim();

                            if (compressedFilename.equals("")) {
                                ((TextView)dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_invalid_filename);
                                compressButton.setEnabled(true);
                            } else {
                                activity.hideKeyboard(filename);

                                try {
                                    showProgress();

                                    JSONArray fileIds = new JSONArray();
                                    // This local array shadows the items field, so the field is
                                    // reached as CompressDialog.this.items below.
                                    JSONArray items = new JSONArray();
                                    JSONArray fileSizes = new JSONArray();
                                    JSONArray isDirectory = new JSONArray();
                                    JSONArray accounts = new JSONArray();
                                    JSONArray providers = new JSONArray();

                                    // Each item appends to all six arrays, so index k refers to
                                    // the same entry in every array; single mode sends only the
                                    // first item.
                                    if (activity.multiSelectMode) {
                                        for (FileEntry item : CompressDialog.this.items) {
                                            fileIds.put(item.id);
                                            items.put(item.path);
                                            fileSizes.put(item.parentId);
                                            isDirectory.put(item.type.equals("dir"));
                                            accounts.put(item.sourceDrive);
                                            providers.put(item.description);
                                        }
                                    } else {
                                        FileEntry item = CompressDialog.this.items.get(0);
                                        fileIds.put(item.id);
                                        items.put(item.path);
                                        fileSizes.put(item.parentId);
                                        isDirectory.put(item.type.equals("dir"));
                                        accounts.put(item.sourceDrive);
                                        providers.put(item.description);
                                    }

                                    // parentId stays empty unless the activity is not in
                                    // source-drive mode; in that case the first item's owner is
                                    // sent.
                                    String parentId = "";
                                    if (!activity.isSourceDrive) {
                                        parentId = CompressDialog.this.items.get(0).owner;
                                    }

                                    JSONObject request = new JSONObject();
                                    try {
                                        request.put("action", "compress");
                                        request.put("fileIds", fileIds);
                                        request.put("items", items);
                                        request.put("fileSizes", fileSizes);
                                        request.put("newPath", selectedItem.path);
                                        request.put("destinationFolderId", selectedItem.id);
                                        request.put("isDirectory", isDirectory);
                                        request.put("compressedFilename", compressedFilename);
                                        request.put("zipPassword", compressionPassword);
                                        request.put("parentId", parentId);
                                        request.put("destinationProvider", currentAccount);
                                        request.put("destinationAccount", currentView);
                                        request.put("accounts", accounts);
                                        request.put("providers", providers);
                                    } catch (JSONException e) {
                                        // A failed put logs the message, shows the generic error
                                        // text and re-enables the positive button.
                                        Log.v("Compress", e.getMessage());
                                        ((TextView)dialogView.findViewById(R.id.errorMessage)).setText(activity.getString(R.string.generic_error));
                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                    }

                                    String url = activity.getString(R.string.filemanager_url);
                                    Response.Listener listener = new CompressResponseListener(compressDialog);
                                    Response.ErrorListener errorListener = new FileModalErrorListener(compressDialog, dialog);
                                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, request, listener, errorListener);
                                    // Zero retries, so the request is attempted only once.
                                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));
                                    activity.requestQueue.add(jsonObjectRequest);
                                } catch (Throwable e) {
                                    // Submit-time failures are reported with the same prefix as
                                    // setup failures, so the reports do not tell the two apart.
                                    StringWriter stackTrace = CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
                                    CrashReporter.writeException(stackTrace, e);
                                    CrashReporter.sendReport(stackTrace, CrashReporter.reportPrefix("showModal-compress\t"), activity);
                                }
                            }
                        }
                    });
                }
            });

            dialog.show();

        } catch (Throwable e) {
            // A failure while building or showing the modal becomes a crash report, with a long
            // toast and a sent report, instead of reaching the caller.
            StringWriter stackTrace = CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            CrashReporter.writeException(stackTrace, e);
            CrashReporter.sendReport(stackTrace, CrashReporter.reportPrefix("showModal-compress\t"), activity);
        }
    }
}
