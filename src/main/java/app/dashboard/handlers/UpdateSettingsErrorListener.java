/*
 * Treats every failed settings update as a wrong password: it shows the updateSettings view again
 * and displays the incorrect-password message. A failure while touching these views is reported as
 * a crash, and progress is hidden on every path.
 */
package app.dashboard.handlers;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public final class UpdateSettingsErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    public UpdateSettingsErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        try {
            // If either view is missing, the resulting NullPointerException goes to the crash
            // handler.
            activity.findViewById(R.id.updateSettings).setVisibility(View.VISIBLE);
            TextView textView = (TextView) activity.findViewById(R.id.updateSettingsMessage);
            textView.setText(R.string.update_settings_incorrect_password);
            // The message view is set to GONE and then VISIBLE, so it ends visible whatever its
            // earlier state.
            textView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            t.printStackTrace(printWriter);
            activity.reportCrash("onUpdateSettings-onErrorResponse", result.toString());
        } finally {
            activity.hideProgress();
        }
    }

}
