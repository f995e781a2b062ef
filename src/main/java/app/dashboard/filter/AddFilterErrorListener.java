/*
 * Handles a failed add-filter request sent by SaveFilterClickListener. It reveals the updateFilter
 * container, puts the add-filter error text into addFilterMessage and clears the progress
 * indicator. Any throwable raised while touching the views is shown as a toast and sent with its
 * stack trace to reportCrash under the tag "onUpdatePreferences-onErrorResponse". hideProgress
 * also runs in finally, so the indicator is cleared even when the view updates fail.
 */
package app.dashboard.filter;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class AddFilterErrorListener implements Response.ErrorListener {
    public final DashboardActivityArrangify activity;

    public AddFilterErrorListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            activity.findViewById(R.id.updateFilter).setVisibility(View.VISIBLE);
            TextView statusMessage = activity.findViewById(R.id.addFilterMessage);
            statusMessage.setText(R.string.add_filter_error_message);
            // Hide and show again so the message is refreshed
            statusMessage.setVisibility(View.GONE);
            statusMessage.setVisibility(View.VISIBLE);
            activity.hideProgress();
        } catch (Throwable e) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            // The stack trace is printed into a string so reportCrash receives it as plain text.
            final Writer writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            activity.reportCrash("onUpdatePreferences-onErrorResponse",writer.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
