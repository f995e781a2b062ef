package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

/**
 * Click handler that asks the activity to save the account settings form.
 */
public final class SaveAccountSettingsClickListener implements View.OnClickListener {
    public final DashboardActivityArrangify activity;


    @Override
    public final void onClick(View view) {
        // All the saving work is in the activity; this listener holds nothing but the activity
        // reference.
        activity.saveAccountSettings();
    }

    public SaveAccountSettingsClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }
}
