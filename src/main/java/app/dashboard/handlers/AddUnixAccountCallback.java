/*
 * Handles the reply to adding or re-authenticating a Unix account. Success while re-authenticating
 * deselects the returned display name and refreshes the list. Success otherwise adds a "unix"
 * NamedEntry, refreshes the list and closes the add-account panel. Failure is only logged.
 * Exceptions outside JSON parsing are shown as a toast and reported, and the progress indicator is
 * hidden at the end.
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

public final class AddUnixAccountCallback implements com.android.volley.Response.Listener {
    public final DashboardActivity activity;

    public AddUnixAccountCallback(DashboardActivity activity) {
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
                // The "result" object is assigned inside this expression, so the
                // unsuccessful-branch log can print it, or null if "result" was missing.
                status = Boolean.parseBoolean((result = (JSONObject) jsonResponse.get("result")).getString("success"));
                displayName = result.getString("displayName");
            } catch (JSONException e) {
                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
            }

            // Only a parsed "success" of "true" counts: it deselects the expired entry when
            // re-authenticating, else adds the entry; any other string, or a parse failure,
            // counts as unsuccessful.
            if (status && activity.reauthenticate) { // the only caller: an expired unix row's Reauthenticate
                // The flag is cleared only on this path. After an unsuccessful reply it stays set,
                // so a later successful reply is again treated as a re-authentication.
                activity.reauthenticate = false;
                // On this path the add-account panel is left as it is; only the add branch below
                // hides it.
                activity.deselectAccount(displayName);
                ((ArrayAdapter) ((ListView) activity.findViewById(R.id.accountsListView)).getAdapter()).notifyDataSetChanged();
            } else if (status) {
                NamedEntry entry = new NamedEntry();
                entry.name = displayName;
                entry.group = "unix";
                entry.selected = false;
                // The row is stored unselected and shows up once the adapter is notified.
                activity.accounts.add(entry);
                ListView accountsListView = activity.activity.findViewById(R.id.accountsListView);
                ArrayAdapter namedEntryAdapter = (ArrayAdapter) accountsListView.getAdapter();
                if (namedEntryAdapter != null) {
                    namedEntryAdapter.notifyDataSetChanged();
                }

                activity.hideAddAccountContainer();
            } else {
                Log.v("DashboardActivity", "Add unix account unsuccessful, json is " + result);
            }
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            String stackTrace = errors.toString();
            // Reported under "addUnixAccount" with the full stack trace.
            activity.reportCrash("addUnixAccount", stackTrace);
        } finally {
            activity.hideProgress();
        }
    }
}
