/*
 * Starts reauthentication of a selected account. onClick sets the dashboard's reauthenticate flag
 * and its accountName field, then calls connectDrive with the provider, so both fields are already
 * in place when connectDrive runs.
 */
package app.filemanager.adapter;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class ReauthenticateListener implements View.OnClickListener {

	public final AccountsAdapter adapter;
	public final String accountName, provider;

	public ReauthenticateListener(AccountsAdapter adapter, String accountName, String provider) {
		super();
		this.adapter = adapter;
		this.accountName = accountName;
		this.provider = provider;
	}

	@Override
    public void onClick(View v) {
        DashboardActivity activity = (DashboardActivity) adapter.context;
        activity.reauthenticate = true;
        activity.accountName = accountName;
        activity.connectDrive(provider);
    }
}
