/*
 * Fills the dashboard message view from the server's notices. If the announced app version is
 * newer than the installed versionName, it shows the version-update notice; otherwise it shows an
 * upgrade-to-pro notice if one was sent, and if not, it hides the view. Each notice is an HTML
 * template with its URL formatted in and tappable links. A failed reply with "Session Expired"
 * logs in again with saved credentials. Parse and package lookup errors are logged, other failures
 * are reported as crashes, and progress is hidden on every path.
 */
package app.dashboard.handlers;

import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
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

public final class DashboardMessageResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivity activity;

    public DashboardMessageResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            // try extracting
            if (response.getBoolean("success")) {
                JSONObject data = response.getJSONObject("data");
                // getJSONObject throws if the version notice is missing; the upgrade-to-pro notice
                // may be missing, and then the view is hidden unless a newer version is announced.
                JSONObject versionUpdate = data.getJSONObject("version_update");
                JSONObject upgradeToPro = data.optJSONObject("upgrade_to_pro");

                // Versions are compared part by part as numbers, so "1.10" counts as newer than
                // "1.9"; a missing part counts as 0. A non-numeric part throws
                // NumberFormatException, which goes to the crash handler.
                String[] latestVersion = versionUpdate.getString("app_version").split("\\.");
                // Looks up the installed app by its own package name; a NameNotFoundException is
                // caught and only logged.
                String[] myVersion = activity.activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName.split("\\.");
                // Ends positive when the server version is higher, negative when lower, and zero
                // when they are equal.
                int newer = 0;
                // The loop stops at the first differing part. Example: "2.0.1" against "2.0"
                // compares 2 with 2, then 0 with 0, then 1 with a padded 0, giving newer = 1.
                for (int i = 0; newer == 0 && i < Math.max(latestVersion.length, myVersion.length); i++) {
                    newer = Integer.compare(i < latestVersion.length ? Integer.parseInt(latestVersion[i]) : 0, i < myVersion.length ? Integer.parseInt(myVersion[i]) : 0);
                }

                TextView textView = ((TextView) activity.activity.findViewById(R.id.dashboardMessage));

                // Only a strictly newer server version shows the update notice; an equal or older
                // one falls through to the pro notice.
                if (newer > 0) {
                    // version update message
                    String message = String.format(versionUpdate.getString("message"), versionUpdate.getString("url"));
                    textView.setText(Html.fromHtml(message));
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setVisibility(View.VISIBLE);
                } else if (upgradeToPro != null) {
                    // upgrade to pro message
                    String message = String.format(upgradeToPro.getString("message"), upgradeToPro.getString("url"));
                    textView.setText(Html.fromHtml(message));
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setVisibility(View.VISIBLE);
                } else {
                    // With no newer version and no pro notice, the view is removed from layout,
                    // not merely made invisible.
                    textView.setVisibility(View.GONE);
                }
            } else {
                if (response.getString("error").equals("Session Expired")) {
                    activity.loginWithSavedCredentials();
                }
            }
        } catch (JSONException|PackageManager.NameNotFoundException e) {
            Log.v("DashboardActivity", e.getMessage());
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            t.printStackTrace(printWriter);
            activity.reportCrash("populateDashboardMessage", result.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
