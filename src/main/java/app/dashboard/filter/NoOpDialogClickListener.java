/*
 * Dialog button listener whose click does nothing. The activity passed to the constructor is
 * ignored and not stored.
 */
package app.dashboard.filter;

import android.content.DialogInterface;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public NoOpDialogClickListener(DashboardActivityArrangify activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //NoOp
    }
}
