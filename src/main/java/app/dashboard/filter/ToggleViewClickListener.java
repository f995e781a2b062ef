/*
 * A click toggles the add-account area. If the dashboard's addAccountVisible flag is set, the
 * container is hidden; otherwise the S3 add form is shown.
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class ToggleViewClickListener implements android.view.View.OnClickListener {
    public final DashboardActivityArrangify activity;

    public ToggleViewClickListener(DashboardActivityArrangify dashboardActivityArrangify) {
        this.activity = dashboardActivityArrangify;
    }

    @Override
    public final void onClick(View view) {
        // The activity is used through its DashboardActivity base type, which holds the flag and
        // both methods called here.
        DashboardActivity target = this.activity;

        if (target.addAccountVisible) {
            target.hideAddAccountContainer();
        } else {
            target.showS3AddForm();
        }
    }
}
