/*
 * Click handler for adding a Google Drive account: it closes the add-account panel first, then
 * starts the drive connection with the "gdrive" provider key.
 */
package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class GDriveAddClickListener implements android.view.View.OnClickListener {
    public final DashboardActivity activity;

    public GDriveAddClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DashboardActivity activity = this.activity;
        activity.hideAddAccountContainer();
        // The provider string must match the key connectDrive expects for Google Drive.
        activity.connectDrive("gdrive");
    }
}
