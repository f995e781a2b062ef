/*
 * Fills the settings form's name and email fields from a reply whose "result" holds success, name
 * and email. Nothing changes when success is false or when either field view is absent from the
 * current layout. Parse errors are logged, other failures are reported as crashes, and progress is
 * hidden on every path.
 */
package app.dashboard.handlers;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivity activity;

    public SettingsResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            JSONObject json = (JSONObject) response.get("result");
            boolean success = Boolean.parseBoolean(json.getString("success"));
            // name and email are read before success is checked, so a reply lacking either one
            // throws JSONException even when it reports failure, and is only logged.
            String name = json.getString("name");
            String email = json.getString("email");

            if (success) {
                TextView editName = ((TextView) activity.activity.findViewById(R.id.EditName));
                TextView editEmail = ((TextView) activity.activity.findViewById(R.id.EditEmail));

                // Both views must be found; if only one is present, neither is filled.
                if (editName != null && editEmail != null) {
                    editName.setText(name);
                    editEmail.setText(email);
                }
            }
        } catch (JSONException e) {
            Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            t.printStackTrace(printWriter);
            activity.reportCrash("populateSettings", result.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
