/*
 * Handles a login reply {"result": {"success", "role"}}. When success parses to true, the typed
 * username and password are saved to the login preferences if remember-me is checked, and the
 * fragment navigates to the dashboard with the returned role. Otherwise the login failure text is
 * shown. The progress bar is hidden afterwards in both cases.
 */
package app.account.screens;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Response;

import com.mivinex.topaz.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginSuccessListener implements Response.Listener<JSONObject> {
    public final LoginFragment fragment;
    public final String username;
    public final String password;

    public LoginSuccessListener(final LoginFragment fragment, final String username, final String password) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onResponse(final JSONObject response) {
        boolean success = false;
        // If success is read as true but role is missing, the exception comes after success was
        // set, so the failure text is shown and the dashboard still opens with this default role.
        String role = fragment.getString(R.string.default_role);
        try {
            JSONObject result = (JSONObject) response.get("result");
            success = Boolean.parseBoolean(result.getString("success"));

            role = result.getString("role");
        } catch (JSONException e) {
            TextView loginTextView = ((Activity) fragment.context).findViewById(R.id.loginTextView2);
            loginTextView.setVisibility(View.VISIBLE);
        }

        if (success) {
            CheckBox rememberMe = fragment.requireActivity().findViewById(R.id.rememberMe);
            // The credentials are written with apply, which saves them asynchronously, before
            // navigation starts.
            if (rememberMe.isChecked()) {
                fragment.requireActivity().getSharedPreferences(fragment.getString(R.string.login_pref_name), Activity.MODE_PRIVATE)
                        .edit()
                        .putString("username", username)
                        .putString("password", password)
                        .apply();
            }

            fragment.navigateToDashboard(username, role);
        } else {
            TextView loginTextView = ((Activity) fragment.context).findViewById(R.id.loginTextView2);
            loginTextView.setVisibility(View.VISIBLE);
        }
        fragment.hideProgressBar();
    }
}
