package app.account;

import com.android.volley.Response;

import com.mivinex.syndoclib.ui.main.MainActivity;
import com.mivinex.topaz.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for a response from the backend regarding whether we should show the 'login' dialog
 * to the user or go to the dashboard page directly.
 */
public final class LoginResponseListener implements Response.Listener<JSONObject> {
    public final MainActivity activity;
    public final String username;

    public LoginResponseListener(final MainActivity activity, final String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public void onResponse(final JSONObject response) {
        // These defaults stand if parsing fails: success stays false and role keeps default_role.
        boolean success = false;
        String role = activity.getString(R.string.default_role);

        try {
            // Expects {"result": {"success": ..., "role": ...}}. Success is read as a string, so
            // only "true" in any letter case counts as success.
            JSONObject result = (JSONObject) response.get("result");
            success = Boolean.parseBoolean(result.getString("success"));

            role = result.getString("role");
        } catch (JSONException e) {
            // if the JSON can't describe an object with the expected fields,
            // the error case is the best course of action.
            activity.showMainLayout();
        }

        if (success) {
            activity.openDashboard(username, role);
        } else {
            activity.showMainLayout();
        }
    }
}
