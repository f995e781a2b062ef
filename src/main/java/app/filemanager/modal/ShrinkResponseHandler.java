/*
 * Handles the server's JSON reply to a shrink request posted by ShrinkClickListener. On success it
 * refreshes what the activity is showing, clears the file selection and dismisses the dialog. On
 * failure it either restarts login for an expired session or writes the error into the dialog. A
 * reply missing the expected keys yields a generic error, and any other exception is reported as a
 * crash. The finally block re-enables the positive button and hides progress on every path.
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

public final class ShrinkResponseHandler implements Response.Listener {
    public final ShrinkModal presenter;
    public final AlertDialog dialog;

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject) response;

        try {
            JSONObject result = json.getJSONObject("result");

            // success is read as a string, and only "true", ignoring case, counts as success.
            if (Boolean.parseBoolean(result.getString("success"))) {
                FileEntry folder = presenter.activity.getCurrentFolder();

                // For a folder of type "searchRoot" the search is run again with the folder's id;
                // any other folder has its file list reloaded.
                if ("searchRoot".equals(folder.type)) {
                    presenter.activity.searchAll(folder.id);
                } else {
                    presenter.activity.loadFileList(folder);
                }

                presenter.activity.clearSelection();
                dialog.dismiss();
            } else {
                String errorMessage = result.getString("error");

                // On an expired session the dialog is closed and the activity logs in again with
                // saved credentials, and the error text is not shown.
                if (errorMessage.equals(presenter.activity.getString(R.string.session_expired_message_from_server))) {
                    dialog.dismiss();

                    presenter.activity.loginWithSavedCredentials();
                } else {
                    TextView errorView = presenter.dialogView.findViewById(R.id.errorMessage);

                    // A literal "null" error text is replaced by the invalid-filename message.
                    if ("null".equals(errorMessage)) {
                        errorView.setText(R.string.error_invalid_filename);
                    } else {
                        errorView.setText(errorMessage);
                    }
                }
            }
        } catch (JSONException e) {
            Log.v("Shrink", "Error parsing response: " + response.toString());

            TextView errorView = presenter.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(presenter.activity.getString(R.string.generic_error));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        } catch (Throwable ex) {
            Toast.makeText(presenter.activity, presenter.activity.getString(R.string.app_crash_error),
                    Toast.LENGTH_LONG).show();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            presenter.activity.reportCrash("shrink\t" + sw.toString());
        } finally {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            presenter.hideProgress();
        }
    }

    public ShrinkResponseHandler(ShrinkModal presenter, AlertDialog dialog) {
        this.presenter = presenter;
        this.dialog = dialog;
    }
}
