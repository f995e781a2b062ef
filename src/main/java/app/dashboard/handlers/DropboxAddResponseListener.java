/*
 * Handles the reply to adding a Dropbox account. A successful result appends a dropbox entry named
 * by its displayName to the activity's accounts list, refreshes the list view's adapter if one is
 * set and closes the add-account area. An unsuccessful or unreadable result is only logged.
 * Unexpected failures are reported as crashes, and progress is hidden in all cases.
 */
package app.dashboard.handlers;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import app.filemanager.adapter.NamedEntry;
import org.json.JSONException;
import org.json.JSONObject;

public final class DropboxAddResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivity activity;

    public DropboxAddResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            boolean success = false;
            JSONObject json = null;
            String name = null;
            // displayName is read before success, so a missing "result", "displayName" or
            // "success" leaves success false and nothing is added.
            try {
                json = (JSONObject) response.get("result");
                name = json.getString("displayName");
                // success is read as text and counts only when it equals "true", ignoring case.
                success = Boolean.parseBoolean(json.getString("success"));
            } catch (JSONException e) {
                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
            }
            if (success) {
                NamedEntry account = new NamedEntry();
                account.name =  name;
                account.group = "dropbox";
                account.selected = false;
                activity.accounts.add(account);

                // notify adapter of the added account
                ArrayAdapter adapter = (ArrayAdapter) ((ListView) activity.activity
                        .findViewById(R.id.accountsListView)).getAdapter();
                // getAdapter returns null before the accounts list has first been loaded; the
                // entry is then stored but nothing is refreshed.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                activity.hideAddAccountContainer();
            } else {
                Log.v("DashboardActivity", "Add dropbox account unsuccessful, json is " + json);
            }
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            t.printStackTrace(printWriter);
            activity.reportCrash("addDropboxAccount", result.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
