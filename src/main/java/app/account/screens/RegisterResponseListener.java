/*
 * Handles a sign-up reply {"result": {"success", "role"}}: a true success opens the dashboard with
 * the returned role, and otherwise the register fragment's shared error text is shown. Any
 * Throwable raised inside, such as a failed cast of "result", is caught, shown as a crash toast
 * and reported with its stack trace under "register". The finally block hides the progress bar in
 * every case.
 */
package app.account.screens;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;

import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterResponseListener implements Response.Listener<JSONObject> {
    public final RegisterFragment fragment;
    public final String username;
    public final Activity activity;

    public RegisterResponseListener(final RegisterFragment fragment, final String username, final Activity activity) {
        this.fragment = fragment;
        this.username = username;
        this.activity = activity;
    }

    @Override
    public void onResponse(final JSONObject response) {
        try {
            String role = fragment.getString(R.string.default_role);
            boolean success = false;
            try {
                JSONObject result = (JSONObject) response.get("result");
                success = Boolean.parseBoolean(result.getString("success"));

                // If success is true but role is missing, the error text is shown and the
                // dashboard still opens with the default role.
                role = result.getString("role");
            } catch (JSONException e) {
                RegisterFragment.errorTextView.setVisibility(View.VISIBLE);
            }

            if (success) {
                fragment.navigateToDashboard(username, role);
            } else {
                RegisterFragment.errorTextView.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            Toast.makeText(this.activity, fragment.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            // The stack trace is written into a string so reportCrash receives it as text.
            final StringWriter errors = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(errors);
            t.printStackTrace(printWriter);

            fragment.reportCrash("register", errors.toString());
        } finally {
            fragment.hideProgressBar();
        }
    }
}
