/*
 * Forwards each click on its view to savePreferences on the dashboard activity it was built with,
 * keeping no state of its own.
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

/**
 * Saves the preferences form when its button is clicked.
 */
public final class SavePreferencesClickListener implements View.OnClickListener {
    public final DashboardActivityArrangify activity;

    public SavePreferencesClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.savePreferences();
    }
}
