/*
 * Handles the server's drive-list reply and fills the account spinner. A failed reply triggers a
 * login with saved credentials when the error is "Session Expired", and a toast otherwise. A
 * successful reply rebuilds activity.accounts from the "account" items in "data". It then appends
 * one aggregate entry for each provider that has more than one account, plus one for all drives.
 * Finally it gives the spinner labels drawn from that list and selects the current provider or
 * account. The progress indicator is hidden whatever happens, including after a JSON error.
 */
package app.filemanager.tasks;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.DisplayLabelAdapter;
import app.filemanager.adapter.NamedEntry;
import com.android.volley.Response;
import com.google.gson.Gson;

public final class DriveListResponseListener implements Response.Listener {
    public final FileManagerActivity activity;
    public final AppCompatSpinner spinner;

    public DriveListResponseListener(final FileManagerActivity activity, final AppCompatSpinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    @Override
    public final void onResponse(final Object o) {
        FileManagerActivity activity = this.activity;
        AppCompatSpinner spinner = this.spinner;
        JSONObject response = (JSONObject) o;

        Log.e("Dropdown Response", new Gson().toJson(response));

        try {
            if (!response.getBoolean("success")) {
                if (response.getString("error") != null && response.getString("error").equals("Session Expired")) {
                    activity.loginWithSavedCredentials();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                }
            } else {
                // Cleared before parsing, so a JSONException partway through leaves the list
                // partly rebuilt while the spinner keeps its old adapter.
                activity.accounts.clear();
                JSONArray jsonArray = response.getJSONArray("data");
                int gdriveCount = 0;
                int onedriveCount = 0;
                int dropboxCount = 0;
                int s3DriveCount = 0;
                int driveCount = 0;

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    if (jsonObject.getString("type").equals("account")) {
                        String provider = jsonObject.getString("provider");
                        // Box accounts are skipped unless hasPendingRefresh is set. A skipped
                        // account adds to no count, so it can never cause an aggregate entry.
                        if (activity.hasPendingRefresh || !"box".equalsIgnoreCase(provider)) {
                            NamedEntry entry = new NamedEntry();
                            entry.name = jsonObject.getString("driveName");
                            entry.group = provider;
                            entry.selected = false;
                            activity.accounts.add(entry);

                            switch (provider) {
                                case "gdrive":
                                    gdriveCount++;
                                    break;
                                case "onedrive":
                                    onedriveCount++;
                                    break;
                                case "dropbox":
                                    dropboxCount++;
                                    break;
                                case "s3drive":
                                    s3DriveCount++;
                                    break;
                            }

                            // Counts every included account, including providers outside the four
                            // named cases, and this total decides the all-drives entry.
                            driveCount++;
                        }
                    }
                }
                // Aggregate entries go after all single accounts. For example, two gdrive accounts
                // and one dropbox account give three entries, then allGdrive, then allDrives,
                // since the total of three is above one.
                if (gdriveCount > 1) {
                    activity.accounts.add(new NamedEntry("", "allGdrive"));
                }
                if (onedriveCount > 1) {
                    activity.accounts.add(new NamedEntry("", "allOnedrive"));
                }
                if (dropboxCount > 1) {
                    activity.accounts.add(new NamedEntry("", "allDropbox"));
                }
                if (s3DriveCount > 1) {
                    activity.accounts.add(new NamedEntry("", "allS3drive"));
                }
                if (driveCount > 1) {
                    activity.accounts.add(new NamedEntry("", "allDrives"));
                }

                int maxAccountNameLength = Integer.parseInt(activity.getString(R.string.ACCOUNT_NAME_VISIBLE_LENGTH));
                ArrayList<String> groups = new ArrayList<>();
                for (NamedEntry named : activity.accounts) {
                    // A label is the entry's group when that group is in
                    // activity.multiAccountViews, and the entry's name otherwise.
                    groups.add(activity.multiAccountViews.contains(named.group) ? named.group : named.name);
                }
                ArrayAdapter<String> spinnerAdapter = new DisplayLabelAdapter(activity, R.layout.dashboard_spinner_item, groups, maxAccountNameLength);
                spinner.setAdapter(spinnerAdapter);
                // The label to select is the provider when the activity views a source drive, and
                // the account name otherwise. ArrayAdapter.getPosition returns -1 when the label
                // is absent.
                spinner.setSelection(spinnerAdapter.getPosition(activity.isSourceDrive ? activity.provider : activity.accountName));
            }
        } catch (JSONException e) {
            Log.v("FileManager", "Error: " + e.getMessage());
        } finally {
            activity.hideProgress();
        }
    }
}
