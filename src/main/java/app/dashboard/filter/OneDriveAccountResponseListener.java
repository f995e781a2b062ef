/*
 * Handles the server's JSON reply to adding a OneDrive business account. It reads success and
 * displayName from the reply's result object. On success it either deselects the named account,
 * when the dashboard is reauthenticating, or appends a new unselected NamedEntry to the
 * dashboard's accounts. It then refreshes the accounts list and closes the add-account panel.
 * Afterwards the reauthenticate flag is cleared, and the progress indicator is hidden in the
 * finally block.
 */
package app.dashboard.filter;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.filemanager.adapter.NamedEntry;

import com.android.volley.Response;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveAccountResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivityArrangify activity;

    public OneDriveAccountResponseListener(DashboardActivityArrangify dashboardActivityArrangify) {
        this.activity = dashboardActivityArrangify;
    }

    @Override
    public void onResponse(JSONObject response) {
        boolean success = false;
        String accountName = null;
        JSONObject jsonObject = null;

        try {
            // A JSON error is only logged. Success then stays false, so the failure branch below
            // runs and logs the result object, which may still be null.
            try {
                jsonObject = (JSONObject) response.get("result");

                // The success field is read as text, and parseBoolean gives true only for "true"
                // in any letter case, so any other text counts as failure.
                success = Boolean.parseBoolean(jsonObject.getString("success"));
                accountName = jsonObject.getString("displayName");
            } catch (JSONException e) {
                Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
            }

            if (success) {
                // While reauthenticating, no entry is added; instead the account with the returned
                // name is deselected.
                if (activity.reauthenticate) {
                    activity.deselectAccount(accountName);
                } else {
                    NamedEntry account = new NamedEntry();
                    account.name = accountName;
                    account.group = "onedrivebusiness";
                    account.selected = false;
                    activity.accounts.add(account);
                }

                ListView listView = activity.activity.findViewById(R.id.accountsListView);
                // The adapter is null-checked before it is told that the backing accounts list
                // changed.
                ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                activity.hideAddAccountContainer();
            } else {
                Log.v("DashboardActivityBiz", "Add one drive account unsuccessful, json is " + jsonObject);
            }

            // Reached after both branches, so the reauthentication flag lasts for a single reply
            // unless an exception skips this step.
            if (activity.reauthenticate) {
                activity.reauthenticate = false;
            }
        } catch (Throwable e) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            activity.reportCrash("addOnedriveAccountBusiness", writer.toString());
        } finally {
            // Runs on every path, including the crash path, so the progress indicator is hidden
            // once per reply.
            activity.hideProgress();
        }
    }
}
