/*
 * On a tap, hides the add-account container and then asks the dashboard to connect a drive using
 * the provider key "gsuite".
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class GSuiteClickListener implements View.OnClickListener {

    public final DashboardActivityArrangify activity;

    public GSuiteClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.hideAddAccountContainer();
        activity.connectDrive("gsuite");
    }
}
