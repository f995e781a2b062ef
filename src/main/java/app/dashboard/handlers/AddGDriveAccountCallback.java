/*
 * Handles the server's reply to adding or re-authenticating a Google Drive account on the
 * dashboard. It reads result.success and result.displayName from the JSON response. When the
 * activity's reauthenticate flag is set, it deselects the named entry; otherwise it appends a new
 * "gdrive" NamedEntry to activity.accounts. It then refreshes the account list and closes the
 * add-account panel. The flag is cleared after every response that reaches the end of the try, and
 * the progress indicator is hidden on every exit from it.
 */
package app.dashboard.handlers;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.filemanager.adapter.NamedEntry;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddGDriveAccountCallback implements com.android.volley.Response.Listener {
    public final DashboardActivity activity;

    public AddGDriveAccountCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object obj) {
        DashboardActivity activity = this.activity;
        JSONObject jsonResponse = (JSONObject) obj;
        try {
            JSONObject result = null;
            boolean status = false;
            String displayName = null;
            try {
                // Boolean.parseBoolean is true only for "true" in any letter case, so "True"
                // succeeds while "yes" or "1" count as failure. A missing result or success key
                // goes to the catch with status still false.
                status = Boolean.parseBoolean((result = (JSONObject) jsonResponse.get("result")).getString("success"));
                displayName = result.getString("displayName");
            } catch (JSONException e) {
                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
            }


            if (status) {
                // Re-authentication reuses the existing row, so nothing is appended and the list
                // length stays the same.
                if (activity.reauthenticate) {
                    activity.deselectAccount(displayName);
                } else {
                    NamedEntry entry = new NamedEntry();
                    entry.name = displayName;
                    entry.group = "gdrive";
                    entry.selected = false;
                    activity.accounts.add(entry);
                }

                ListView accountsListView = activity.activity.findViewById(R.id.accountsListView);
                // The adapter may not be attached yet; the null check skips the refresh instead of
                // throwing.
                ArrayAdapter namedEntryAdapter = (ArrayAdapter) accountsListView.getAdapter();
                if (namedEntryAdapter != null) {
                    namedEntryAdapter.notifyDataSetChanged();
                }

                activity.hideAddAccountContainer();
            } else {
                Log.v("DashboardActivity", "Add gdrive account unsuccessful, json is " + result);

            }

            // Because the flag is cleared whether or not the call succeeded, the next response is
            // handled as a new account.
            if (activity.reauthenticate) {
                activity.reauthenticate = false;
            }
        } catch (Throwable t) {
            // Any other exception becomes a toast plus a crash report tagged "addGDriveAccount",
            // carrying the full stack trace.
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            String stackTrace = errors.toString();
            activity.reportCrash("addGDriveAccount", stackTrace);
        } finally {
            activity.hideProgress();
        }
    }
}
