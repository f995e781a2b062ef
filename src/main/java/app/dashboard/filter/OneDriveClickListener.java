/*
 * On a tap, hides the add-account container and then asks the dashboard to connect a drive using
 * the provider key "onedrive".
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class OneDriveClickListener implements View.OnClickListener {

    public final DashboardActivityArrangify activity;

    public OneDriveClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.hideAddAccountContainer();
        activity.connectDrive("onedrive");
    }
}
