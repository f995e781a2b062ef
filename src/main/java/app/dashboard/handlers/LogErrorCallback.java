package app.dashboard.handlers;

import android.util.Log;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Logs the error message, or "null" when it has none, and hides progress.
 */
public final class LogErrorCallback implements c.a.c.q.a_2 {
    public final DashboardActivity activity;

    public LogErrorCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(c.a.c.u volleyError) {
        DashboardActivity activity = this.activity;
        Log.v("DashboardActivity", (volleyError.getMessage() == null) ? "null" : volleyError.getMessage());
        activity.hideProgress();
    }
}
