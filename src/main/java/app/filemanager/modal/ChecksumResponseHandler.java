/*
 * Handles the server's JSON reply to a checksum request and writes the outcome into the modal
 * owned by the ChecksumRequest presenter. A successful reply puts the checksum text into the
 * checksum view. A failed reply either restarts login when the server reports an expired session,
 * or shows the error text. On every path, including the early returns, the finally block
 * re-enables the dialog's positive button and hides the progress indicator, so the user can try
 * again.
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

public final class ChecksumResponseHandler implements Response.Listener {
    public final ChecksumRequest presenter;

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject) response;

        try {
            JSONObject result = json.getJSONObject("result");
            String message;
            TextView messageView;

            // success arrives as a string, and parseBoolean yields true only for "true" in any
            // letter case, so values such as "1" or "yes" take the error branch.
            if (Boolean.parseBoolean(result.getString("success"))) {
                message = result.getString("checksum");
                messageView = presenter.rootView.findViewById(R.id.checksumModalText);
            } else {
                message = result.getString("error");

                // The error is compared with a string resource, so a re-login happens only when
                // the server sends exactly that resource's text.
                if (message.equals(presenter.activity.getString(R.string.session_expired_message_from_server))) {
                    presenter.dialog.dismiss();

                    presenter.activity.loginWithSavedCredentials();
                    // Returning here still runs the finally block, which re-enables the button of
                    // the dismissed dialog and hides progress.
                    return;
                }

                messageView = presenter.rootView.findViewById(R.id.errorMessage);

                // The server can send the literal text "null" as its error, and it is replaced by
                // the invalid-filename message.
                if ("null".equals(message)) {
                    messageView.setText(R.string.error_invalid_filename);
                    return;
                }
            }

            messageView.setText(message);
        } catch (JSONException e) {
            // A missing "result", "success", "checksum" or "error" key ends up here and shows the
            // generic error.
            Log.v("Checksum", "Error parsing response: " + response.toString());

            TextView errorView = presenter.rootView.findViewById(R.id.errorMessage);
            errorView.setText(presenter.activity.getString(R.string.generic_error));
            presenter.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        } catch (Throwable ex) {
            // Any other failure, such as a missing view, shows a crash toast and reports the full
            // stack trace prefixed with "checksum" and a tab.
            Toast.makeText(presenter.activity, presenter.activity.getString(R.string.app_crash_error),
                    Toast.LENGTH_LONG).show();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            presenter.activity.reportCrash("checksum\t" + sw.toString());
        } finally {
            presenter.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            presenter.hideProgress();
        }
    }

    public ChecksumResponseHandler(ChecksumRequest presenter) {
        this.presenter = presenter;
    }
}
