/*
 * Click handler that opens the file manager activity returned by getFileManagerClass, in the
 * combined view of all drives.
 */
package app.dashboard.handlers;

import android.content.Intent;
import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class OpenAllDrivesListener implements android.view.View.OnClickListener {
    public final DashboardActivity activity;

    public OpenAllDrivesListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DashboardActivity activity = this.activity;
        Intent intent = new Intent(v.getContext(), activity.getFileManagerClass());
        intent.putExtra("username", activity.username);
        // role.toString() throws if role is null, so role must be set before the click.
        intent.putExtra("role", activity.role.toString());
        // An empty account name together with the "allDrives" provider asks for every account
        // rather than a single one.
        intent.putExtra("accountName", "");
        intent.putExtra("provider", "allDrives");
        v.getContext().startActivity(intent);
    }
}
