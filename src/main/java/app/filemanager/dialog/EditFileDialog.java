/*
 * Shows an edit dialog for the activity's selected item. The user types new content, and Save
 * posts it to the file manager endpoint as an "edit" action through the activity's Volley queue.
 * The constructor captures the selected item and the request timeout. showEditDialog then builds
 * the view and wires the Save button once the dialog is on screen. Responses and failures go to
 * EditResponseHandler and EditErrorHandler, which receive this instance and so can reach its
 * public dialog, dialogView and contentEditText fields.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.filemanager.adapter.FileEntry;
import app.util.CrashReporter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.StringWriter;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFileDialog {
    public final FileManagerActivity activity;
    public View dialogView;
    public final FileEntry fileItem;
    public EditText contentEditText;
    public AlertDialog dialog;
    /**
     * Static, so every instance shares it and each constructor overwrites it; Integer.parseInt
     * throws NumberFormatException if the resource string is not a whole number.
     */
    public static int requestTimeout;

    public EditFileDialog(FileManagerActivity activity) {;
        this.activity = activity;
        // The reference is read once here, so a later change of the activity's selection does not
        // redirect an open dialog; this item's fields fill the payload at Save time.
        fileItem = activity.selectedItem;
        //the account selected item belongs to
        String accountName = fileItem.getSourceDrive();
        requestTimeout = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
    }

    public void showEditDialog() {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.edit);

            dialogView = inflater.inflate(R.layout.modal_edit, activity.modalContainer, false);
            builder.setView(dialogView);

            TextView filePathView = dialogView.findViewById(R.id.filePath);
            filePathView.setText(fileItem.getPath());

            contentEditText = dialogView.findViewById(R.id.content);

            //the save listener is attached once the dialog is shown
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {}
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {}
            });

            dialog = builder.create();
            // getButton can return null until the dialog is shown, so the Save handler is set in
            // onShow. Replacing the button's View listener also removes the default dismiss, so
            // the dialog stays open while the request runs, while Cancel keeps the default
            // behaviour and simply closes it.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Disabled first so repeated taps cannot enqueue more edit requests
                            // while one is in flight; the JSON error path below turns it back on.
                            positiveButton.setEnabled(false);
                            String content = contentEditText.getText().toString();
                            JSONObject requestPayload = new JSONObject();
                            try {
                                requestPayload.put("action", "edit");
                                requestPayload.put("fileId", Objects.requireNonNull(fileItem).getId());
                                requestPayload.put("item", fileItem.getPath());
                                requestPayload.put("content", content);
                                requestPayload.put("accountName", fileItem.getSourceDrive());
                                requestPayload.put("view", fileItem.getDescription());
                            } catch (JSONException je) {
                                Log.v("Edit", je.getMessage());
                                TextView errorView = dialogView.findViewById(R.id.errorMessage);
                                errorView.setText(activity.getString(R.string.generic_error));
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

                            }
                            String url = activity.getString(R.string.filemanager_url);

                            JsonObjectRequest editRequest = new JsonObjectRequest(
                                    Request.Method.POST,
                                    url,
                                    requestPayload,
                                    new EditResponseHandler(EditFileDialog.this),
                                    new EditErrorHandler(EditFileDialog.this));
                            // Each attempt waits up to requestTimeout milliseconds, with Volley's
                            // default retry count and backoff multiplier.
                            editRequest.setRetryPolicy(new DefaultRetryPolicy(
                                    EditFileDialog.requestTimeout,
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            activity.requestQueue.add(editRequest);

                            // The keyboard is hidden only after the request is queued; the outcome
                            // arrives later through the two handlers.
                            activity.hideKeyboard(contentEditText);
                        }
                    });
                }
            });

            dialog.show();
        } catch (Throwable e) {
            StringWriter reportWriter = CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            CrashReporter.writeException(reportWriter, e);
            CrashReporter.sendReport(reportWriter, CrashReporter.reportPrefix("showEditModal\t"), activity);
        }
    }
}
