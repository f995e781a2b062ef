/*
 * On a tap, hides the add-account container and then asks the dashboard to connect a drive using
 * the provider key "gdrive".
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class GoogleDriveClickListener implements View.OnClickListener {

    public final DashboardActivityArrangify activity;

    public GoogleDriveClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.hideAddAccountContainer();
        activity.connectDrive("gdrive");
    }
}
