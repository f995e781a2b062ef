/*
 * Handles a failed filter-update request. It reveals updateFilter and shows the update-filter
 * error text in updateFilterMessage, in a fixed error color. The progress indicator is hidden in
 * finally. Any throwable raised while updating the views is toasted and sent with its stack trace
 * to reportCrash as "onUpdateFilter-onErrorResponse".
 */
package app.dashboard.filter;

import android.graphics.Color;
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

public class UpdateFilterErrorListener implements Response.ErrorListener {
    public final DashboardActivityArrangify activity;

    public UpdateFilterErrorListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            activity.findViewById(R.id.updateFilter).setVisibility(View.VISIBLE);
            TextView statusMessage = activity.findViewById(R.id.updateFilterMessage);
            statusMessage.setText(R.string.update_filter_error_message);
            // UpdateFilterResponseListener's failure branch uses the same color literal, so both
            // failure paths look alike.
            statusMessage.setTextColor(Color.parseColor("#D32F2F"));
            // Hiding and then showing the message again refreshes it, as AddFilterErrorListener
            // does.
            statusMessage.setVisibility(View.GONE);
            statusMessage.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            final Writer writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            activity.reportCrash("onUpdateFilter-onErrorResponse",writer.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
