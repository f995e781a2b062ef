/*
 * Handles the server reply to adding a Box account. It reads the "result" object first. On success
 * it either calls deselectAccount for the returned name while the activity is reauthenticating, or
 * appends a new account entry. It then redraws the accounts list and hides the add-account panel.
 * Any Throwable becomes a crash toast plus a report under "addBoxAccount".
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

/**
 * Volley success listener for adding a Box account; same flow as the Dropbox listener but with the
 * "box" or "boxbusiness" group.
 */
public class AddBoxAccountResponseListener implements Response.Listener {
    public final DashboardActivityArrangify activity;

    public AddBoxAccountResponseListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject json = ((JSONObject) response);
        // The outer try also catches a ClassCastException when "result" is not a JSON object,
        // because the inner handler only catches JSONException.
        try {
            boolean success = false;
            JSONObject result = null;
            String accountName = null;
            // displayName is read before success, so a reply that has success "true" but no
            // displayName still leaves success false.
            try {
                result = (JSONObject) json.get("result");
                accountName = result.getString("displayName");
                // Boolean.parseBoolean ignores case and maps every other text to false: "TRUE"
                // gives true, while "yes" or "1" give false.
                success = Boolean.parseBoolean(result.getString("success"));
            } catch (JSONException e) {
                Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
            }

            if (success) {

                // This assignment compiles because DashboardActivityArrangify is a subtype of
                // DashboardActivity, which declares accounts and deselectAccount.
                DashboardActivity activityCast = activity;
                if (activity.reauthenticate) {

                    activityCast.deselectAccount(accountName);

                } else {

                    NamedEntry boxAccount = new NamedEntry();

                    boxAccount.name = accountName;
                    // boxBusiness is read from the activity when the reply arrives, not when the
                    // listener is built.
                    boxAccount.group = activity.boxBusiness ? "boxbusiness" : "box";
                    boxAccount.selected = false;

                    activityCast.accounts.add(boxAccount);

                }

                ListView accountsListView = activity.activity.findViewById(R.id.accountsListView);
                ArrayAdapter<NamedEntry> adapter = (ArrayAdapter<NamedEntry>) accountsListView.getAdapter();
                // The list may have no adapter yet, and the null check then skips the redraw
                // instead of throwing.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                activity.hideAddAccountContainer();

            } else {
                Log.v("DashboardActivityBiz", "Add box account unsuccessful, json is " + result);
            }
            // The flag is cleared after failed replies too, so a later reply adds an account
            // unless the flag is set again.
            if (activity.reauthenticate) {

                activity.reauthenticate = false;
            }

        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            activity.reportCrash("addBoxAccount", errors.toString());
        } finally {

            // This runs after success, failure and caught crashes alike.
            activity.hideProgress();
        }
    }
}
