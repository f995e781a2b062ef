package app.usage.listeners;

import android.util.Log;

import c.a.c.q;
import c.a.c.u;

import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

public class UsageErrorListener implements q.a_2 {

    public final UsageDashboardActivity activity;

    public UsageErrorListener(UsageDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(u error) {
        Log.v("UsageDashboardActivity", error.getMessage() == null ? "null" : error.getMessage());
        activity.requestQueue.b(this);
        activity.hideProgress();
    }
}
