/*
 * Volley error handler for saving preferences. It shows the updatePreferences container and sets
 * the message view to the update error text. Exceptions are reported as a crash, and progress is
 * hidden on every exit.
 */
package app.dashboard.handlers;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class UpdatePreferencesErrorCallback implements com.android.volley.Response.ErrorListener {
    public final DashboardActivity activity;

    public UpdatePreferencesErrorCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError volleyError) {
        DashboardActivity activity = this.activity;
        try {
            activity.findViewById(R.id.updatePreferences).setVisibility(View.VISIBLE);
            TextView updatePreferencesMessage = (TextView) activity.findViewById(R.id.updatePreferencesMessage);
            updatePreferencesMessage.setText(R.string.update_preferences_error_message);
            // The message is hidden and then shown again, so it ends up visible with the new text.
            updatePreferencesMessage.setVisibility(View.GONE);
            updatePreferencesMessage.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            String stackTrace = errors.toString();
            // The crash tag "onUpdatePreferences-onErrorResponse" separates this path from the
            // response handler's "onUpdatePreferences".
            activity.reportCrash("onUpdatePreferences-onErrorResponse", stackTrace);
        } finally {
            activity.hideProgress();
        }
    }
}
