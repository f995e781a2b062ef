/*
 * Handles the login reply by reading result.success and an optional role. On success it opens the
 * home activity with the username and role as extras; otherwise it shows the login screen.
 */
package app.filemanager.tasks;

import android.content.Intent;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public final class LoginResponseListener implements Response.Listener {
    public final String username;
    public final FileManagerActivity activity;

    public LoginResponseListener(final FileManagerActivity activity, final String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public final void onResponse(final Object o) {
        JSONObject response = (JSONObject) o;
        boolean success = false;
        // The default role resource is kept when the reply has no role key.
        String role = activity.getString(R.string.default_role);
        try {
            JSONObject jsonObject = (JSONObject) response.get("result");
            // getString turns a JSON boolean into its text, and parseBoolean accepts only "true"
            // in any letter case. Any other value counts as a failed login.
            success = Boolean.parseBoolean(jsonObject.getString("success"));
            role = jsonObject.optString("role", role);
        } catch (JSONException e) {
            // A JSON error leaves success false; the login screen is shown once, here.
            activity.showLoginScreen();
            return;
        }
        if (success) {
            Intent homeIntent = new Intent(activity.hostActivity, activity.getHomeActivityClass());
            homeIntent.putExtra("username", username);
            homeIntent.putExtra("role", role);
            activity.startActivity(homeIntent);
        } else {
            activity.showLoginScreen();
        }
    }
}
