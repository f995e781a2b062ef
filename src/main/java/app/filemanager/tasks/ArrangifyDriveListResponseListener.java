/*
 * Handles the drive-list reply for the file manager. On success it rebuilds the activity's shared
 * accounts list from the returned account entries and adds aggregate entries for any provider with
 * more than one account and for all drives. It then fills the drive spinner with labels through
 * DisplayLabelAdapter. On failure it logs in again if the session expired, or else shows a toast.
 * The progress indicator is hidden whatever the outcome.
 */
package app.filemanager.tasks;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.android.volley.Response;
import app.filemanager.adapter.DisplayLabelAdapter;
import app.filemanager.adapter.NamedEntry;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.filemanager.FileManagerActivityArrangify;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArrangifyDriveListResponseListener implements Response.Listener<JSONObject> {
    public final FileManagerActivityArrangify activity;
    public final AppCompatSpinner driveSpinner;

    public ArrangifyDriveListResponseListener(FileManagerActivityArrangify activity, AppCompatSpinner driveSpinner) {
        this.activity = activity;
        this.driveSpinner = driveSpinner;
    }

    @Override
    public final void onResponse(JSONObject data) {
        FileManagerActivityArrangify activity = this.activity;
        AppCompatSpinner driveSpinner = this.driveSpinner;
        try {
            // success is read at the top level of this reply, not under a result key as in the
            // dashboard filter listeners.
            if (data.getBoolean("success") == false) {
                // When error is missing, getString throws, so that case goes to the catch below
                // and shows no toast.
                if (data.getString("error") != null && data.getString("error").equals("Session Expired")) {
                    activity.loginWithSavedCredentials();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                }
            } else {
                // accounts is cleared before refilling so each reply replaces the list rather than
                // appending to the previous one.
                activity.accounts.clear();
                JSONArray driveArray = data.getJSONArray("data");
                int allGdriveAccounts = 0;
                int allOnedriveAccounts = 0;
                int allDropboxAccounts = 0;
                int allBoxAccounts = 0;
                int allS3DriveAccounts = 0;
                int total = 0;
                for (int i = 0; i < driveArray.length(); i++) {
                    JSONObject drive = ((JSONObject)driveArray.get(i));
                    // Only entries of type account are listed and counted. A missing type,
                    // provider or driveName key throws, leaving accounts partly filled and the
                    // spinner unchanged.
                    if (drive.getString("type").equals("account")) {
                        String provider = drive.getString("provider");
                        NamedEntry namedEntry = new NamedEntry();
                        namedEntry.name = drive.getString("driveName");
                        namedEntry.group = provider;
                        namedEntry.selected = false;
                        activity.accounts.add(namedEntry);
                        // Business and personal variants share one counter, so one gdrive plus one
                        // gsuite counts as two and yields allGdrive. Unknown providers
                        // still count toward total.
                        switch (provider) {
                            case "s3drive":
                                allS3DriveAccounts++;
                                break;
                            case "gdrive":
                            case "gsuite":
                                allGdriveAccounts++;
                                break;
                            case "onedrive":
                            case "onedrivebusiness":
                                allOnedriveAccounts++;
                                break;
                            case "dropbox":
                            case "dropboxbusiness":
                                allDropboxAccounts++;
                                break;
                            case "box":
                            case "boxbusiness":
                                allBoxAccounts++;
                                break;
                        }
                        total++;
                    }
                }
                // Each aggregate needs at least two accounts in its group. Example: two dropbox
                // accounts and one box account give allDropbox and allDrives but not allBox.
                if (allGdriveAccounts > 1) {
                    activity.accounts.add(new NamedEntry("" , "allGdrive"));
                }
                if (allOnedriveAccounts > 1) {
                    activity.accounts.add(new NamedEntry("" , "allOnedrive"));
                }
                if (allDropboxAccounts > 1) {
                    activity.accounts.add(new NamedEntry("" , "allDropbox"));
                }
                if (allBoxAccounts > 1) {
                    activity.accounts.add(new NamedEntry("" , "allBox"));
                }
                if (allS3DriveAccounts > 1) {
                    activity.accounts.add(new NamedEntry("" , "allS3drive"));
                }
                // total counts every account entry regardless of provider, so two accounts from
                // different providers still add allDrives.
                if (total > 1) {
                    activity.accounts.add(new NamedEntry("" , "allDrives"));
                }
                // The label length limit is a string resource parsed as an int. A non-numeric
                // value throws NumberFormatException, which this method does not catch, though the
                // finally block still hides progress.
                int maxLabelLength = Integer.parseInt(activity.getString(R.string.ACCOUNT_NAME_VISIBLE_LENGTH));
                ArrayList nameList = new ArrayList();
                for (NamedEntry entry : activity.accounts) {
                    // Entries whose group is in multiAccountViews are labelled by group, the rest
                    // by drive name. Spinner positions follow the order of accounts, so position n
                    // corresponds to activity.accounts.get(n).
                    if (activity.multiAccountViews.contains(entry.group)) {
                        nameList.add(entry.group);
                    } else {
                        nameList.add(entry.name);
                    }
                }
                ArrayAdapter listAdapter = new DisplayLabelAdapter(activity, R.layout.dashboard_spinner_item, nameList, maxLabelLength);
                driveSpinner.setAdapter(listAdapter);
                // The initial selection is found by label: the provider when isSourceDrive is set,
                // otherwise the account name.
                driveSpinner.setSelection(listAdapter.getPosition(activity.isSourceDrive ? activity.provider :  activity.accountName));
            }
        } catch (JSONException e) {
            Log.v("FileManager", "Error: " + e.getMessage());
        } finally {
            activity.hideProgress();
        }
    }
}
