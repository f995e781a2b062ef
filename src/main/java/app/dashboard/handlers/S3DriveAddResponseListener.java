/*
 * Handles the reply to adding an S3 drive account. A successful result appends an s3drive entry
 * named by displayName to the activity's accounts list, refreshes the list view's adapter if set,
 * hides s3TextView and closes the add-account area. An unsuccessful or unreadable result is
 * logged, s3TextView is shown, and the form stays open. Unexpected failures are reported as
 * crashes, and progress is hidden in all cases.
 */
package app.dashboard.handlers;

import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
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

public final class S3DriveAddResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivity activity;

    public S3DriveAddResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            boolean success = false;
            JSONObject json = null;
            String name = null;
            try {
                json = (JSONObject) response.get("result");
                // success counts only when its text equals "true", ignoring case; a missing
                // "result" or "success" leaves it false.
                success = Boolean.parseBoolean(json.getString("success"));
                name = json.getString("displayName");
            } catch (JSONException e) {
                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
            }
            if (success) {
                NamedEntry account = new NamedEntry();
                account.name =  name;
                account.group = "s3drive";
                account.selected = false;
                activity.accounts.add(account);

                // notify adapter of the added account
                ArrayAdapter adapter = (ArrayAdapter) ((ListView) activity.activity
                        .findViewById(R.id.accountsListView)).getAdapter();
                // No adapter is set before the accounts list first loads; the entry is then kept
                // but no refresh happens.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                ((TextView) activity.findViewById(R.id.s3TextView)).setVisibility(View.GONE);
                activity.hideAddAccountContainer();
            } else {
                // s3TextView is made visible on this path and hidden again by the next successful
                // add.
                Log.v("DashboardActivity", "Add s3 drive account unsuccessful, json is " + json);
                ((TextView) activity.findViewById(R.id.s3TextView)).setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            t.printStackTrace(printWriter);
            activity.reportCrash("onAddS3DriveAccount", result.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
