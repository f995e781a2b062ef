/*
 * Handles the server's reply to an export. The reply must hold a "result" object whose "success"
 * string reads "true". On success it reloads the current folder or search results, clears the
 * selection and closes the dialog. An expired session closes the dialog and triggers a fresh
 * login. Other failures show the server's error text in the dialog. Whatever the outcome, the
 * finally block re-enables the button and hides the progress view.
 */
package app.filemanager.modal;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;

public class ExportResponseListener implements Response.Listener<JSONObject> {
    public final ExportModal modal;
    public final AlertDialog dialog;

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject result = response.getJSONObject("result");
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other
            // value, including "1", counts as failure.
            boolean success = Boolean.parseBoolean(result.getString("success"));

            if (success) {
                FileEntry current = ExportResponseListener.this.modal.activity.getCurrentFolder();
                // A search-root folder is refreshed by rerunning the search on its id rather than
                // listing it as a folder.
                if ("searchRoot".equals(current.type))
                    ExportResponseListener.this.modal.activity.searchAll(current.id);
                else
                    ExportResponseListener.this.modal.activity.loadFileList(current);
                ExportResponseListener.this.modal.activity.clearSelection();
                ExportResponseListener.this.dialog.dismiss();
            }
            else {
                String error = result.getString("error");
                // Recognises an expired session only by exact text match with a string resource.
                if (error.equals(ExportResponseListener.this.modal.activity.getString(R.string.session_expired_message_from_server))) {
                    ExportResponseListener.this.dialog.dismiss();
                    ExportResponseListener.this.modal.activity.loginWithSavedCredentials();
                }
                else {
                    TextView error2 = (TextView) ExportResponseListener.this.modal.dialogView.findViewById(R.id.errorMessage);
                    // A JSON null error comes back from getString as the text "null", which is
                    // shown as an invalid-filename error.
                    if ("null".equals(error))
                        error2.setText(R.string.error_invalid_filename);
                    else
                        error2.setText(error);
                }
            }
        } catch (JSONException e) {
            Log.v("Export", "Error parsing response: " + response.toString());
            ((TextView) ExportResponseListener.this.modal.dialogView.findViewById(R.id.errorMessage)).setText(this.modal.activity.getString(R.string.generic_error));
            this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
        catch (Throwable tr) {
            Toast.makeText(this.modal.activity, this.modal.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            tr.printStackTrace(new PrintWriter(errors));
            ExportResponseListener.this.modal.activity.reportCrash("export\t" + errors.toString());
        }
        finally {
            // Runs on every path, including after a dismiss.
            this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            this.modal.hideProgress();
        }
    }

    public ExportResponseListener(ExportModal exportModal, AlertDialog dialog) {
        this.modal = exportModal;
        this.dialog = dialog;
    }
}
