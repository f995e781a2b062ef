/*
 * Shows the outcome of a settings update in the updateSettingsMessage view. success starts false
 * and becomes true only when "result" holds a "success" whose text parses as true. In that case,
 * the updateSettings view is shown, the message turns green with the success text, and both
 * password fields are emptied. Otherwise the error text is shown. Progress is hidden either way,
 * and any non-JSON throwable shows a crash toast and is reported under "onUpdateSettings".
 */
package app.dashboard.handlers;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public final class UpdateSettingsCallback implements Response.Listener {

  public final DashboardActivity activity;

  public UpdateSettingsCallback(DashboardActivity activity) {
    this.activity = activity;

  }

  @Override
  public final void onResponse(Object response) {
    final JSONObject obj = (JSONObject) response;
    JSONObject output = null;
    DashboardActivity act = activity;
    boolean success = false;
    try {
      // The inner try keeps a JSON failure from leaving the method, so execution continues to the
      // failure branch below with success still false.
      try {
        output = (JSONObject) obj.get("result");
        if(Boolean.parseBoolean(output.getString("success"))){
          success = true;
        }
      } catch (JSONException e) {
        Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
        TextView msg = (TextView) act.findViewById(R.id.updateSettingsMessage);
        msg.setVisibility(View.GONE);
        msg.setVisibility(View.VISIBLE);
      }
      if(success) {
        act.findViewById(R.id.updateSettings)
          .setVisibility(View.VISIBLE);
        TextView msg = (TextView) act.findViewById(R.id.updateSettingsMessage);
        msg.setText(R.string.update_settings_success_message);
        msg.setTextColor(act.getResources().getColor(R.color.green));
        // The GONE-then-VISIBLE pair leaves the message visible whatever its earlier state.
        msg.setVisibility(View.GONE);
        msg.setVisibility(View.VISIBLE);
        TextView oldPasswordView = (TextView) act.findViewById(R.id.EditOldPassword);
        TextView newPasswordView = (TextView) act.findViewById(R.id.EditNewPassword);
        // Passwords are cleared only on success; after a failure, the typed values stay in the
        // fields.
        oldPasswordView.setText(null);
        newPasswordView.setText(null);
      }
      else {
        // output is still null here when "result" was missing, so the log shows "null" rather than
        // the reply.
        Log.v("DashboardActivity", "Update settings unsuccessful, json is " + output);
        TextView msg = (TextView) act.findViewById(R.id.updateSettingsMessage);
        msg.setText(R.string.update_settings_error_message);
        msg.setVisibility(View.GONE);
        msg.setVisibility(View.VISIBLE);
      }
      // Reached only when no throwable escaped; the catch below hides progress on its own path.
      act.hideProgress();
    }
    catch (Throwable t) {
      act.hideProgress();
      Toast.makeText(act.activity, act.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      t.printStackTrace(pw);
      act.reportCrash("onUpdateSettings", sw.toString());
    }
  }
}
