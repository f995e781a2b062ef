/*
 * Asks the dashboard to show its remove dialog for an account. It passes the adapter's user name
 * and the text the row's name view shows at click time, not a name captured when the row was
 * bound.
 */
package app.filemanager.adapter;

import android.view.View;
import android.widget.TextView;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class RemoveAccountListener implements android.view.View.OnClickListener {

	public final AccountsAdapter adapter;
	public final TextView nameView;
	public final int position;

	public RemoveAccountListener(AccountsAdapter adapter, TextView nameView, int position) {
		super();
		this.adapter = adapter;
		this.nameView = nameView;
		this.position = position;
	}

	@Override
    public void onClick(View v) {
        ((DashboardActivity) adapter.context).showRemoveDriveDialog(adapter.userName, nameView.getText().toString());
    }
}
