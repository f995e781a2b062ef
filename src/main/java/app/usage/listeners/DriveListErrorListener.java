package app.usage.listeners;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import c.a.c.m;
import c.a.c.q;
import c.a.c.u;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

public class DriveListErrorListener implements q.a_2 {
    public final UsageDashboardActivity activity;

    public DriveListErrorListener(UsageDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(u error) {
        Log.v("UsageDashboardActivity","Error: " + (error == null ? "null" : error.getMessage()));
        activity.requestQueue.b(this);
        if(error instanceof m)
        {
            ConnectivityManager cm =
                    (ConnectivityManager) activity.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            boolean isConnected = cm.getActiveNetworkInfo() != null ;
            if(isConnected)
            {
                activity.retry();
            }
            else
            {
                Toast.makeText(activity.context,activity.getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();
            }

        }
        else
        {
            Toast.makeText(activity.context,activity.getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
        }

        activity.hideProgress();
    }
}
