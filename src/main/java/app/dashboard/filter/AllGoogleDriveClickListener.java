/*
 * Opens the file manager screen for the "allGdrive" provider, passing the dashboard's username and
 * role as extras, with an empty account name.
 */
package app.dashboard.filter;

import android.content.Intent;
import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;
import com.mivinex.topaz.ui.filemanager.FileManagerActivityArrangify;

public class AllGoogleDriveClickListener implements View.OnClickListener {
    public final DashboardActivityArrangify owner;
    public AllGoogleDriveClickListener(DashboardActivityArrangify owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent myIntent = new Intent(view.getContext(), FileManagerActivityArrangify.class);
        myIntent.putExtra("username", owner.username);
        // owner.role must be non-null, because toString is called on it directly.
        myIntent.putExtra("role", owner.role.toString());
        // accountName is always empty here; only the provider value differs from
        // AllOneDriveClickListener.
        myIntent.putExtra("accountName", "");
        myIntent.putExtra("provider", "allGdrive");
        view.getContext().startActivity(myIntent);
    }
}
