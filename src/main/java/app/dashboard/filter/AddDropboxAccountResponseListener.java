/*
 * Handles the server reply to adding a Dropbox account. It parses "result" and, on success, either
 * deselects the returned account name during reauthentication or appends a new unselected entry in
 * the "dropboxbusiness" group. It then refreshes the accounts list and hides the add-account
 * panel. Crashes are toasted and reported under "addDropboxAccountBusiness", and the progress
 * indicator is hidden in every outcome.
 */
package app.dashboard.filter;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import app.filemanager.adapter.NamedEntry;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDropboxAccountResponseListener implements Response.Listener {
    public final DashboardActivityArrangify activity;

    public AddDropboxAccountResponseListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject json = ((JSONObject) response);
        try {
            boolean success = false;
            JSONObject result = null;
            String accountName = null;
            try {
                // A JSON value that is not an object fails this cast with ClassCastException,
                // which goes to the Throwable branch rather than the logging handler.
                result = (JSONObject) json.get("result");
                accountName = result.getString("displayName");
                // Only the text "true", in any case, counts as success; a missing key leaves
                // success false.
                success = Boolean.parseBoolean(result.getString("success"));
            } catch (JSONException e) {
                Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
            }

            if (success) {

                DashboardActivity activityCast = activity;
                // When reauthenticating, the existing account is handled through deselectAccount
                // and no new entry is added.
                if (activity.reauthenticate) {

                    activityCast.deselectAccount(accountName);

                } else {

                    NamedEntry dropboxAccount = new NamedEntry();

                    dropboxAccount.name = accountName;
                    // The group is the same value whatever the activity's flags are.
                    dropboxAccount.group = "dropboxbusiness";
                    dropboxAccount.selected = false;

                    activityCast.accounts.add(dropboxAccount);

                }

                ListView accountsListView = activity.activity.findViewById(R.id.accountsListView);
                ArrayAdapter<NamedEntry> adapter = (ArrayAdapter<NamedEntry>) accountsListView.getAdapter();
                // The null check avoids a NullPointerException when the list view has no adapter
                // attached.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                activity.hideAddAccountContainer();

            } else {
                Log.v("DashboardActivityBiz", "Add dropbox account unsuccessful, json is " + result);
            }
            // The flag is reset whether or not the add succeeded.
            if (activity.reauthenticate) {

                activity.reauthenticate = false;
            }

        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            activity.reportCrash("addDropboxAccountBusiness", errors.toString());
        } finally {

            // This is in finally, so it also runs after a reported crash.
            activity.hideProgress();
        }
    }
}
