/*
 * A click opens the file manager activity. The intent carries the dashboard's username and role,
 * an empty account name and the provider value "allDropbox".
 */
package app.dashboard.filter;

import android.content.Intent;
import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;
import com.mivinex.topaz.ui.filemanager.FileManagerActivityArrangify;

public class DropboxFilesClickListener implements View.OnClickListener {
    public final DashboardActivityArrangify host;

    public DropboxFilesClickListener(DashboardActivityArrangify host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), FileManagerActivityArrangify.class);
        intent.putExtra("username", host.username);
        intent.putExtra("role", host.role.toString());
        // The account name extra is an empty string. Only the provider extra sets this launch
        // apart from the sibling file listeners.
        intent.putExtra("accountName", "");
        intent.putExtra("provider", "allDropbox");
        v.getContext().startActivity(intent);
    }
}
