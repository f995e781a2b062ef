package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Saves the account settings form when its button is clicked.
 */
public final class SaveAccountSettingsClickListener implements android.view.View.OnClickListener {
    public final DashboardActivity activity;

    public SaveAccountSettingsClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is not consulted; the activity reads the form fields itself when
        // saving.
        activity.saveAccountSettings();
    }
}
