/*
 * Handles the server's JSON reply for the UnshardModal. On success it reruns the search when the
 * current folder has type "searchRoot", otherwise reloads that folder's list, and then dismisses
 * the dialog. On failure it restarts login if the error matches the session-expired text, and
 * otherwise shows the server's error as sent. Malformed JSON shows a generic error, other
 * exceptions are reported as crashes, and the finally block re-enables the positive button and
 * hides progress on every path.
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

public class UnshardResponseHandler implements Response.Listener {
    public final UnshardModal presenter;

    @Override
    public void onResponse(Object response) {
        JSONObject json = (JSONObject) response;

        try {
            JSONObject result = json.getJSONObject("result");

            // parseBoolean accepts only "true" in any case, so "1" or "yes" fall to the error
            // branch, which then needs an "error" key.
            if (Boolean.parseBoolean(result.getString("success"))) {
                FileEntry folder = presenter.activity.getCurrentFolder();

                if ("searchRoot".equals(folder.type)) {
                    presenter.activity.searchAll(folder.id);
                } else {
                    presenter.activity.loadFileList(folder);
                }

                presenter.dialog.dismiss();
            } else {
                String errorMessage = result.getString("error");

                // The match is against a string resource, so the server must send exactly that
                // resource's text for a re-login to happen.
                if (errorMessage.equals(presenter.activity.getString(R.string.session_expired_message_from_server))) {
                    presenter.dialog.dismiss();

                    presenter.activity.loginWithSavedCredentials();
                } else {
                    TextView errorView = presenter.dialogView.findViewById(R.id.errorMessage);
                    errorView.setText(errorMessage);
                }
            }
        } catch (JSONException e) {
            // A missing "result", "success" or "error" key lands here, and the finally block still
            // re-enables the button.
            Log.v("Unshard", "Error parsing response: " + response.toString());

            TextView errorView = presenter.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(presenter.activity.getString(R.string.generic_error));
        } catch (Throwable ex) {
            // Other failures, such as a null current folder, show a crash toast and report the
            // stack trace prefixed with "unshard" and a tab.
            Toast.makeText(presenter.activity, presenter.activity.getString(R.string.app_crash_error),
                    Toast.LENGTH_LONG).show();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            presenter.activity.reportCrash("unshard\t" + sw.toString());
        } finally {
            presenter.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            presenter.hideProgress();
        }
    }

    public UnshardResponseHandler(UnshardModal presenter) {
        this.presenter = presenter;
    }
}
