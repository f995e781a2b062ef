/*
 * Handles the reply listing the user's linked storage accounts. On success it rebuilds the
 * activity's shared accounts list, counts active accounts per provider, enables or dims each
 * combined-view button from those counts, and attaches a fresh AccountsAdapter to the accounts
 * ListView. A failed reply whose error is "Session Expired" triggers a login with saved
 * credentials. JSON errors are logged, any other failure shows a crash toast and is sent to
 * reportCrash, and progress is hidden on every path.
 */
package app.dashboard.handlers;

import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import app.filemanager.adapter.AccountsAdapter;
import app.filemanager.adapter.NamedEntry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountsListResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivity activity;

    public AccountsListResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            // try extracting
            if (response.getBoolean("success")) {
                // Cleared first so each reply replaces the list; without this, repeated loads
                // would list the same accounts twice.
                activity.accounts.clear();
                JSONArray accounts = response.getJSONArray("data");

                // Only entries of type "account" are counted, so expired accounts are listed but
                // never enable a combined button.
                int numgdrive = 0;
                int numonedrive = 0;
                int numdropbox = 0;
                int nums3drive = 0;
                int numaccounts = 0;

                for (int i = 0; i < accounts.length(); i++) {
                    // A non-object element throws ClassCastException, which reaches the Throwable
                    // handler as a crash rather than being logged.
                    JSONObject account = (JSONObject) accounts.get(i);
                    // Entries of type "query" and accounts of provider "box" are not listed at
                    // all.
                    if (account.getString("type").equals("query")) continue;
                    String provider = account.getString("provider");
                    if (provider.equals("box")) continue;

                    NamedEntry entry = new NamedEntry();
                    entry.name = account.getString("email");
                    entry.group = provider;

                    // Expired accounts get selected = true; any type other than "expiredAccount"
                    // or "account" is still listed, with selected left unset and nothing counted.
                    if (account.getString("type").equals("expiredAccount"))
                        entry.selected = true;
                    else if (account.getString("type").equals("account")) {
                        entry.selected = false;
                        // A provider outside these four raises only the total.
                        switch (provider) {
                            case "gdrive":
                                numgdrive = numgdrive + 1;
                                break;
                            case "onedrive":
                                numonedrive = numonedrive + 1;
                                break;
                            case "s3drive":
                                nums3drive = nums3drive + 1;
                                break;
                            case "dropbox":
                                numdropbox = numdropbox + 1;
                                break;
                        }
                        numaccounts = numaccounts + 1;
                    }

                    activity.accounts.add(entry);
                }

                // A combined button needs at least two active accounts: then it gets full opacity
                // and a click listener, else half opacity and no listener, so taps do nothing.
                // Example: two gdrive and one dropbox account enable allGdrive and allDrives
                // (total 3) but dim allDropbox, allOnedrive and allS3drive.
                if (numgdrive > 1) {
                    activity.findViewById(R.id.allGdrive).setAlpha(1);
                    activity.findViewById(R.id.allGdrive).setOnClickListener(new AllGdriveClickListener(activity));
                }
                else {
                    activity.findViewById(R.id.allGdrive).setAlpha(0.5f);
                    activity.findViewById(R.id.allGdrive).setOnClickListener(null);
                }
                if (numonedrive > 1) {
                    activity.findViewById(R.id.allOnedrive).setAlpha(1);
                    activity.findViewById(R.id.allOnedrive).setOnClickListener(new AllOnedriveClickListener(activity));
                }
                else {
                    activity.findViewById(R.id.allOnedrive).setAlpha(0.5f);
                    activity.findViewById(R.id.allOnedrive).setOnClickListener(null);
                }
                if (nums3drive > 1) {
                    activity.findViewById(R.id.allS3drive).setAlpha(1);
                    activity.findViewById(R.id.allS3drive).setOnClickListener(new AllS3DriveClickListener(activity));
                }
                else {
                    activity.findViewById(R.id.allS3drive).setAlpha(0.5f);
                    activity.findViewById(R.id.allS3drive).setOnClickListener(null);
                }
                if (numdropbox > 1) {
                    activity.findViewById(R.id.allDropbox).setAlpha(1);
                    activity.findViewById(R.id.allDropbox).setOnClickListener(new AllDropboxClickListener(activity));
                }
                else {
                    activity.findViewById(R.id.allDropbox).setAlpha(0.5f);
                    activity.findViewById(R.id.allDropbox).setOnClickListener(null);
                }
                if (numaccounts > 1) {
                    activity.findViewById(R.id.allDrives).setAlpha(1);
                    activity.findViewById(R.id.allDrives).setOnClickListener(new OpenAllDrivesListener(activity));
                }
                else {
                    activity.findViewById(R.id.allDrives).setAlpha(0.5f);
                    activity.findViewById(R.id.allDrives).setOnClickListener(null);
                }
                ListView lv = (ListView) activity.activity.findViewById(R.id.accountsListView);
                // A new adapter is built over activity.accounts on each successful reply; the
                // add-account listeners later fetch it from this ListView to refresh it.
                activity.adapter = new AccountsAdapter(activity.activity, activity.accounts, activity.username, activity.role.toString());
                lv.setAdapter(activity.adapter);
            } else {
                // Other error texts get no feedback; a reply without "error" throws JSONException
                // and is only logged.
                if (response.getString("error").equals("Session Expired")) {
                    activity.loginWithSavedCredentials();
                }
            }
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            t.printStackTrace(printWriter);
            activity.reportCrash("populateAccountsList", result.toString());
        } finally {
            // Runs after success, failure and both catch blocks, so the progress indicator is
            // dismissed whichever path the reply takes.
            activity.hideProgress();
        }
    }
}
