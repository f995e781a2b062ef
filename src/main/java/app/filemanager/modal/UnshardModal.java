/*
 * Builds and shows the unshard dialog for the item that was selected when the modal was
 * constructed. The dialog shows a bolded file name and a rename field prefilled with it. Once the
 * dialog is shown, the positive button gets a handler that validates the trimmed name and builds a
 * JSON payload of the file, new name, source account and named destination drives. It posts the
 * payload with Volley without retries; replies go to UnshardResponseHandler and failures to
 * NetworkErrorListener. Errors while building the dialog are caught, toasted and sent to the crash
 * reporter.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.NamedEntry;
import app.filemanager.dialog.FileModalBase;

public class UnshardModal extends FileModalBase {

    /**
     * Item to unshard, taken from the activity's selected item at construction.
     */
    public final FileEntry file;
    /**
     * Account entries sent as destination drives; entries whose name is empty are skipped.
     */
    public final ArrayList<NamedEntry> destinations;
    /**
     * Created in showUnshardDialog and null before that; the show callback reads the positive
     * button from this field.
     */
    public androidx.appcompat.app.AlertDialog dialog;

    public void showUnshardDialog() {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            androidx.appcompat.app.AlertDialog.Builder modalBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            modalBuilder.setTitle(R.string.unshard);

            dialogView = inflater.inflate(R.layout.modal_unshard, activity.modalContainer, false);

            modalBuilder.setView(dialogView);

            TextView title = (TextView) dialogView.findViewById(R.id.unshardModalText);
            // Bolding starts at the prefix length and so includes the space; e.g. a 10-character
            // prefix and name "b.bin" give a 16-character title, bold from 10 to 16.
            int textStart = activity.getString(R.string.enter_new_name_for).length();
            String titleText = activity.getString(R.string.enter_new_name_for) + " " + file.displayName;

            SpannableString spanTitle = new SpannableString(titleText);
            spanTitle.setSpan(new StyleSpan(Typeface.BOLD), textStart, spanTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(spanTitle);
            ((EditText) dialogView.findViewById(R.id.newName)).setText(file.displayName);

            // The destination starts at the current folder, whose path is later sent as newPath.
            selectedItem = activity.getCurrentFolder();
            currentAccount = defaultView;
            currentView = defaultAccount;

            modalBuilder.setPositiveButton(R.string.unshard, new DialogInterface.OnClickListener() {
                // nothing, the actual listener is attached in the OnShowListener below
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            // An empty listener still closes the dialog, because AlertDialog dismisses after
            // calling a button listener it was given.
            modalBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            dialog = modalBuilder.create();
            // Buttons exist only once the dialog is shown; setting the button's click listener
            // here replaces the default dismissing handler, so the dialog stays open during the
            // request.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    // The outer field is named explicitly because the callback parameter called
                    // dialog shadows it.
                    final Button submitButton = UnshardModal.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    submitButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Disabled at once so a second tap cannot start another request; the
                            // empty-name and JSON-error branches below enable it again here.
                            submitButton.setEnabled(false);
                            TextView newName = ((TextView) dialogView.findViewById(R.id.newName));
                            // Trimmed, so a name of only spaces is treated as empty.
                            String newNameValue = newName.getText().toString().trim();

                            if (newNameValue.equals("")) {
                                ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_invalid_filename);

                                submitButton.setEnabled(true);
                            } else {
                                activity.hideKeyboard(newName);
                                showProgress();


                                JSONObject payload = new JSONObject();
                                activity.getCurrentFolder();

                                try {
                                    payload.put("action", "unshard");
                                    payload.put("fileId", file.id);
                                    payload.put("fileSize", file.parentId);
                                    payload.put("item", file.path);
                                    payload.put("parentId", file.owner);
                                    payload.put("destinationFolderId", file.owner);
                                    payload.put("newPath", selectedItem.path);
                                    payload.put("unshardedFilename", newNameValue);
                                    // isDirectory is true only when the type is exactly "dir".
                                    payload.put("isDirectory", file.type.equals("dir"));
                                    payload.put("accountName", defaultAccount);
                                    payload.put("provider", defaultView);


                                    // The arrays are filled in step, so index i of each refers to
                                    // the same drive; e.g. entries A (g1), "" (g2) and B (g3) give
                                    // [A, B] and [g1, g3].
                                    JSONArray destinationAccounts = new JSONArray();
                                    JSONArray destinationProviders = new JSONArray();
                                    for (NamedEntry entry : destinations) {
                                        if (!entry.name.equals("")) {
                                            destinationAccounts.put(entry.name);
                                            destinationProviders.put(entry.group);
                                        }
                                    }
                                    payload.put("destinationProviders", destinationProviders);
                                    payload.put("destinationAccounts", destinationAccounts);

                                } catch (JSONException e) {
                                    Log.v("Unshard", e.getMessage());
                                    ((TextView) dialogView.findViewById(R.id.errorMessage))
                                            .setText(activity.getString(R.string.generic_error));
                                    UnshardModal.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                }

                                String requestUrl = activity.getString(R.string.filemanager_url);
                                // Method 1 is Volley's POST; the payload is sent as the JSON body.
                                com.android.volley.Request request = new com.android.volley.toolbox.JsonObjectRequest(
                                        1,
                                        requestUrl,
                                        payload,
                                        new UnshardResponseHandler(UnshardModal.this),
                                        new NetworkErrorListener(UnshardModal.this));

                                // Zero retries, so the request is sent once and any timeout or
                                // network error goes straight to the error listener.
                                request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 0, 1.0f));

                                // Queuing starts the request asynchronously; the click handler
                                // returns before any reply arrives.
                                activity.requestQueue.add(request);

                            }
                        }
                    });
                }
            });

            dialog.show();
        } catch (Throwable tr) {
            // Failures while building the dialog are reported here with the "showModal-unshard"
            // tag and not rethrown.
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            tr.printStackTrace(new PrintWriter(writer));
            activity.reportCrash("showModal-unshard\t" + writer.toString());
        }

    }

    /**
     * Stores references to the activity's selected item and account list. Construction throws
     * NumberFormatException if the shard timeout string resource is not a whole number.
     */
    public UnshardModal(FileManagerActivity activity) {
        super(activity);

        file = activity.selectedItem;
        destinations = activity.accounts;

        // the timeout is parsed but its value is not kept
        Integer.parseInt(activity.getString(R.string.FILE_MANAGER_SHARD_TIMEOUT));
    }

}
