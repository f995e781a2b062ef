/*
 * On click, hides the activity's add-account panel first and then asks connectDrive to connect
 * "onedrivebusiness". The clicked view is not used.
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class OneDriveBusinessAccountClickListener implements View.OnClickListener {
    public final DashboardActivityArrangify activity;


    @Override
    public final void onClick(View view) {
        activity.hideAddAccountContainer();
        activity.connectDrive("onedrivebusiness");
    }

    public OneDriveBusinessAccountClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }
}
