/*
 * A click first closes the dashboard's add-account panel and then asks the dashboard to connect a
 * drive of kind "dropboxbusiness". Both steps are methods of the dashboard held in the final
 * field.
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class DropboxBusinessAddClickListener implements android.view.View.OnClickListener {
    public final DashboardActivityArrangify activity;

    public DropboxBusinessAddClickListener(DashboardActivityArrangify dashboardActivityArrangify) {
        this.activity = dashboardActivityArrangify;
    }

    @Override
    public final void onClick(View view) {
        DashboardActivityArrangify target = this.activity;

        target.hideAddAccountContainer();
        target.connectDrive("dropboxbusiness");
    }
}
