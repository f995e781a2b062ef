/*
 * Builds the dashboard's drive selector from a drive-list reply. Each account element becomes an
 * entry, and per-provider counts decide which aggregate entries are appended. The resulting labels
 * are added to the activity's driveNames and bound to the spinner through a DisplayLabelAdapter. A
 * reply marked unsuccessful triggers a saved-credential login when the error is Session Expired,
 * and shows a toast otherwise. Progress is hidden whichever path is taken.
 */
package app.usage.listeners;

import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import app.filemanager.adapter.DisplayLabelAdapter;
import app.filemanager.adapter.NamedEntry;

import com.android.volley.Response;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveListListener implements Response.Listener {
    public final UsageDashboardActivity activity;
    public final AppCompatSpinner spinner ;

    public DriveListListener(UsageDashboardActivity activity, AppCompatSpinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    @Override
    public void onResponse(Object o) {
        JSONObject response = (JSONObject) o;
        String account;
        JSONArray data;
        JSONObject element;
        int totalGdrives, totalOnedrives, totalS3drives, totalDropboxDrives, totalBoxDrives, totalAllDrivesCount;
        // Per-provider counters plus a total over all account elements; together they decide which
        // aggregate entries are added after the loop.
        totalGdrives = totalOnedrives = totalS3drives = totalDropboxDrives = totalBoxDrives = totalAllDrivesCount = 0;
        ArrayList<NamedEntry> entries;

        try {
            if(!response.getBoolean("success"))
            {
                if(response.getString("error") != null && response.getString("error").equals("Session Expired"))
                {
                    activity.loginWithSavedCredentials();
                }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                entries = new ArrayList<>();
                data = response.getJSONArray("data");

                for (int cntr = 0; cntr < data.length(); ++cntr) {
                    element = (JSONObject) data.get(cntr);

                    // Only elements whose type is account produce entries; any other element type
                    // is skipped and counted nowhere.
                    if (element.getString("type").equals("account")) {
                        NamedEntry entry = new NamedEntry();
                        account = element.getString("provider");
                        entry.name = element.getString("driveName");
                        entry.group = account;
                        entry.selected = false;
                        entries.add(entry);

                        // A provider outside the five listed cases still counts toward the total
                        // below, but gets no per-provider count.
                        switch (account) {
                            case "gdrive": ++totalGdrives; break;
                            case "onedrive": ++totalOnedrives; break;
                            case "s3drive": ++totalS3drives; break;
                            case "dropbox": ++totalDropboxDrives; break;
                            case "box": ++totalBoxDrives; break;
                        }
                        ++totalAllDrivesCount;
                    }
                }

                // Aggregate entries appear only for a count above one. For example, two gdrive
                // accounts and one box account give counts of 2 and 1 and a total of 3, so
                // allGdrive and allDrives are appended but no box aggregate.
                if(totalGdrives>1)
                {
                    entries.add(new NamedEntry("", "allGdrive"));
                }

                if(totalOnedrives>1)
                {
                    entries.add(new NamedEntry("", "allOnedrive"));
                }

                if(totalS3drives>1)
                {
                    entries.add(new NamedEntry("", "allS3drive"));
                }

                if(totalDropboxDrives>1)
                {
                    entries.add(new NamedEntry("", "allDropbox"));
                }

                if(totalBoxDrives>1)
                {
                    entries.add(new NamedEntry("", "allBox"));
                }

                if(totalAllDrivesCount>1)
                {
                    entries.add(new NamedEntry("","allDrives"));
                }

                for(NamedEntry entry: entries)
                {
                    // Entries whose group is in multiAccountViews show the group key as their
                    // label, and others show their drive name; driveNames is appended to and not
                    // cleared here.
                    activity.driveNames.add(activity.multiAccountViews.contains(entry.group) ? entry.group : entry.name);
                }

                // The maximum visible label length is kept as a numeric string resource and handed
                // to the adapter.
                int length = Integer.parseInt(activity.getString(R.string.ACCOUNT_NAME_VISIBLE_LENGTH_FOR_USAGE_DASHBOARD));

                DisplayLabelAdapter adapter = new DisplayLabelAdapter(activity,
                                    R.layout.usage_dashboard_spinner_item, activity.driveNames,
                                    length);

                spinner.setAdapter(adapter);
                spinner.setSelection(0);
            }
        } catch (JSONException e) {
            Log.v("UsageDashboardActivity", "Error: " + e.getMessage());
        } finally {
            activity.hideProgress();
        }
    }
}
