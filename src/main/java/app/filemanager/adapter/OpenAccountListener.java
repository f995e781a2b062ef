/*
 * Opens an account in the file manager. onClick starts the activity class returned by the
 * dashboard's getFileManagerClass. It passes the adapter's user name and role, the account name,
 * and the provider (the entry's group) as the "username", "role", "accountName" and "provider"
 * extras.
 */
package app.filemanager.adapter;

import android.content.Intent;
import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class OpenAccountListener implements android.view.View.OnClickListener{

	public final AccountsAdapter adapter;
	public final String accountName, provider;

	public OpenAccountListener(AccountsAdapter adapter, String accountName, String provider) {
		super();
		this.adapter = adapter;
		this.accountName = accountName;
		this.provider = provider;
	}

	@Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), ((DashboardActivity) adapter.context).getFileManagerClass());
        intent.putExtra("username", adapter.userName);
        intent.putExtra("role", adapter.role);
        intent.putExtra("accountName", accountName);
        intent.putExtra("provider", provider);
        v.getContext().startActivity(intent);
    }
}
