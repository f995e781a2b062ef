/*
 * On click, hides the activity's add-account panel and then calls connectDrive with "box". The
 * activity is fixed at construction.
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class BoxAccountClickListener implements View.OnClickListener {
    public final DashboardActivityArrangify activity;


    @Override
    public final void onClick(View view) {
        activity.hideAddAccountContainer();
        activity.connectDrive("box");
    }

    public BoxAccountClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }
}
