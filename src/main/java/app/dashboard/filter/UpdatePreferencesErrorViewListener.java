/*
 * Volley error listener that reports a failed preferences update inside the layout rather than as
 * a toast. It shows the updatePreferences container and sets the message view to the error string.
 * If that throws, a crash toast is shown and a report is filed under
 * "onUpdatePreferences-onErrorResponse". The progress indicator is hidden in every outcome.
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

public final class UpdatePreferencesErrorViewListener implements Response.ErrorListener {
    public final DashboardActivityArrangify activity;


    @Override
    public final void onErrorResponse(VolleyError error) {
        try {
            // findViewById returns null when the view is absent, and the resulting
            // NullPointerException lands in the Throwable branch.
            activity.findViewById(R.id.updatePreferences).setVisibility(View.VISIBLE);
            TextView message = activity.findViewById(R.id.updatePreferencesMessage);
            message.setText(R.string.update_preferences_error_message);
            message.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            activity.reportCrash("onUpdatePreferences-onErrorResponse", errors.toString());
        } finally {
            // This is in finally, so progress is hidden even when the view update itself fails.
            activity.hideProgress();
        }
    }

    public UpdatePreferencesErrorViewListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }
}
