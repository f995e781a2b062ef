/*
 * Volley error handler for an S3 account add request. It logs the error message, or the literal
 * "null" when there is none, and shows the s3TextView message. It then calls clearCookies on the
 * activity. Any exception raised along the way becomes a toast and a crash report, and the
 * progress indicator is always hidden afterwards.
 */
package app.dashboard.handlers;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class AddS3AccountErrorCallback implements com.android.volley.Response.ErrorListener {
    public final DashboardActivity activity;

    public AddS3AccountErrorCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError volleyError) {
        DashboardActivity activity = this.activity;
        try {
            Log.v("DashboardActivity", (volleyError.getMessage() == null) ? "null" : volleyError.getMessage());
            TextView s3TextView = activity.findViewById(R.id.s3TextView);
            // The S3 message view is made visible so the user sees that the add failed.
            s3TextView.setVisibility(View.VISIBLE);
            activity.clearCookies();
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            String stackTrace = errors.toString();
            // The crash tag is "onAddS3DriveAccount", which is distinct from the success handlers'
            // tags.
            activity.reportCrash("onAddS3DriveAccount", stackTrace);
        } finally {
            activity.hideProgress();
        }
    }
}
