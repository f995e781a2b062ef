/*
 * Turns a successful usage reply into a single StorageUsage entry that replaces the dashboard's
 * list, and refreshes the chart adapter if one exists. A reply that reports failure shows an error
 * toast instead. The progress indicator is hidden on every path.
 */
package app.usage.listeners;

import android.util.Log;
import android.widget.Toast;

import app.filemanager.ui.StorageUsage;

import com.android.volley.Response;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageResponseListener implements Response.Listener {

    public final UsageDashboardActivity activity;

    public UsageResponseListener(UsageDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        JSONObject response = (JSONObject) o;
        JSONObject driveInfo;
        String driveName;
        String providerType;
        long usedStorage;
        long remainingStorage;
        long totalStorage;

        try {

            if (response.getBoolean("success")) {
                // The list is cleared before adding, so after a success it holds only this reply's
                // drive.
                activity.storageUsages.clear();

                driveInfo = response.getJSONObject("data");

                StorageUsage usage = new StorageUsage();
                driveName = driveInfo.getString("driveName");
                providerType = driveInfo.getString("provider");
                // The sizes arrive as JSON strings and are parsed as longs. A non-numeric value
                // throws NumberFormatException, which the JSONException handler does not catch,
                // though the finally block still hides progress.
                usedStorage = Long.parseLong(driveInfo.getString("used"));
                remainingStorage = Long.parseLong(driveInfo.getString("remaining"));
                totalStorage = Long.parseLong(driveInfo.getString("total"));

                usage.driveName = driveName;
                usage.driveType = providerType;
                usage.usedSpace = usedStorage;
                usage.totalSpace = totalStorage;

                activity.storageUsages.add(usage);

                // The adapter may still be null; the list is updated either way.
                if (activity.usageChartAdapter != null) {
                    activity.usageChartAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(activity.activity, activity.getString(R.string.drive_usage_error), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            Log.v("UsageDashboardActivity", e.getMessage() == null ? "null" : e.getMessage());
        } finally {
            activity.hideProgress();
        }

    }
}
