/*
 * Click handler that toggles the add-account area: when the activity reports it visible, a click
 * hides it; otherwise it opens the S3 add form.
 */
package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class AccountsToggleClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public AccountsToggleClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.addAccountVisible) {
            activity.hideAddAccountContainer();
        } else {
            activity.showS3AddForm();
        }
    }
}
