/*
 * Shows the outcome of a filter update in updateFilterMessage. success starts true and becomes
 * whatever result.success parses to; a missing "result" or "success" key forces it to false. The
 * success branch also reveals updateFilter and uses the green color; the failure branch logs the
 * reply and uses a fixed error color. Any other throwable is toasted and reported as
 * "onUpdateFilter", and hideProgress runs in finally.
 */
package app.dashboard.filter;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFilterResponseListener implements Response.Listener {
    public final DashboardActivityArrangify activity;

    public UpdateFilterResponseListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        boolean success = true;
        // The response must be a JSONObject. This cast sits outside the try, so a mismatch escapes
        // the handlers and the finally below.
        JSONObject json = (JSONObject)response;
        JSONObject reply = null;
        try {
            try {
                reply = (JSONObject) json.get("result");
                // Only "true" in any letter case counts as success; "false" or "yes" leads to the
                // error branch.
                success = Boolean.parseBoolean(reply.getString("success"));
            } catch (JSONException je) {
                Log.v("DashboardActivity", "Exception occurred " + je.getMessage());
                // The message view is toggled here, and again after the branches below, where its
                // text is set.
                TextView errorMessage = activity.findViewById(R.id.updateFilterMessage);
                errorMessage.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                success = false;
            }
            TextView statusMessage;
            if (success) {
                activity.findViewById(R.id.updateFilter).setVisibility(View.VISIBLE);
                statusMessage = activity.findViewById(R.id.updateFilterMessage);
                statusMessage.setText(R.string.update_filter_success_message);
                statusMessage.setTextColor(activity.getResources().getColor(R.color.green));
            } else {
                // reply is null when the "result" key was missing. It holds the result object when
                // only its "success" key was missing or not true.
                Log.v("DashboardActivity", "Update filter unsuccessful, json is " + reply);
                statusMessage = activity.findViewById(R.id.updateFilterMessage);
                statusMessage.setText(R.string.update_filter_error_message);
                statusMessage.setTextColor(Color.parseColor("#D32F2F"));
            }
            // Hiding and showing again refreshes the message for both outcomes.
            statusMessage.setVisibility(View.GONE);
            statusMessage.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            final Writer writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            activity.reportCrash("onUpdateFilter",writer.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
