/*
 * Handles the validation server's reply to a purchase. When result.success reads as true, it
 * records the analytics event and opens the dashboard with the username and role "gold"; otherwise
 * it logs the result. Any throwable raised along the way becomes a crash report that is POSTed
 * through the manager's request queue, with listeners that ignore the outcome.
 */
package app.billing.verify;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionVerifyListener implements Response.Listener {

  public final SubscriptionManager presenter;

  @Override
  public void onResponse(final Object response) {
    boolean success = false;
    final JSONObject jsonResponse = (JSONObject) response;

    try {
      try {
        // Boolean.parseBoolean ignores case, so "true" or "TRUE" counts as success and any other
        // string gives false; a missing key throws JSONException, which is logged.
        success =
                Boolean.parseBoolean(((JSONObject) jsonResponse.get("result")).getString("success"));
      } catch (final JSONException e) {
        Log.v(
                presenter.activity.getString(R.string.log_tag_billing),
                "Error occurred:" + e.getMessage());
      }

      // When "result" is absent, this get throws JSONException again, and the outer catch turns it
      // into a crash report.
      if (!success)
        Log.v(
                presenter.activity.getString(R.string.log_tag_billing),
                "Error occurred:" + jsonResponse.get("result"));
      else {
        presenter.logGoldSubscription();
        final Intent dashboardIntent = new Intent(presenter.activity, DashboardActivityArrangify.class);
        dashboardIntent.putExtra("username", presenter.username);
        dashboardIntent.putExtra("role", "gold");
        presenter.activity.startActivity(dashboardIntent);
      }
    } catch (final Throwable e) {
      final StringWriter sw = new StringWriter();
      app.util.CrashReporter.writeException(sw, e);
      final String stackTrace = sw.toString();
      final String crashReportUrl = presenter.activity.getString(R.string.crash_report_url);
      // Stays empty if the package lookup fails, so the report is still sent.
      String versionName = "";
      try {
        versionName = presenter.activity.getPackageManager()
                .getPackageInfo(presenter.activity.getPackageName(), 0).versionName;
      } catch (final PackageManager.NameNotFoundException e1) {
        /* ignore */
      }
      final JSONObject crashReport = new JSONObject();
      try {
        crashReport.put("deviceType", "android");
        crashReport.put("appVersion", versionName);
        crashReport.put("stackTrace", "subscription\t" + stackTrace);
      } catch (final JSONException e1) {
        /* ignore */
      }
      final Request crashRequest =
              new com.android.volley.toolbox.JsonObjectRequest(
                      1,
                      crashReportUrl,
                      crashReport,
                      new IgnoreJsonListener(presenter),
                      new IgnoreErrorListener(presenter));
      // Same policy as the validation request: 60 s timeout and one retry.
      crashRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0F));
      presenter.requestQueue.add(crashRequest);
    }
  }

  public SubscriptionVerifyListener(final SubscriptionManager presenter) {
    this.presenter = presenter;
  }
}
