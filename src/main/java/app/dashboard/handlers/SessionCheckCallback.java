/*
 * Acts on a session-check reply. It reads "result", parses its "success" text and reads "role". On
 * success, it starts the activity's own class again with the username and role as extras. On
 * failure, or when the JSON lacks a key, it shows the login pager. Any other throwable shows a
 * crash toast and is reported under "handleSessionExpiry".
 */
package app.dashboard.handlers;

import android.content.Intent;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public final class SessionCheckCallback implements Response.Listener {

  public final DashboardActivity activity;

  public final String username;

  public SessionCheckCallback(DashboardActivity activity, String username) {
    this.activity = activity;
    this.username = username;
  }

  @Override
  public final void onResponse(Object response) {
        final String username = this.username;
        final JSONObject obj = (JSONObject) response;
        DashboardActivity act = activity;
        act.getString(R.string.default_role);
        try {
            JSONObject output = (JSONObject) obj.get("result");
            boolean success = Boolean.parseBoolean(output.getString("success"));
            // "role" is read before success is checked, so a failed reply without a role goes
            // through the JSONException branch, which also shows the login pager.
            String role = output.getString("role");
            if(success) {
                // The intent targets act.activity's own class, so the dashboard launches itself
                // again, carrying the username and role.
                Intent i = new Intent(act.activity, act.activity.getClass());
                i.putExtra("username", username);
                i.putExtra("role", role);
                act.startActivity(i);
            }
            else {
                act.showLoginPager();
            }
        } catch (JSONException e) {
            act.showLoginPager();
        }
        catch (Throwable t) {
            Toast.makeText(act.activity, act.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                act.reportCrash("handleSessionExpiry", sw.toString());
        }
    }
}
