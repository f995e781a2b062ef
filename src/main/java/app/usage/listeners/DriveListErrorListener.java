/*
 * Handles a failed drive-list request for the usage dashboard. It logs the error and cancels
 * requests tagged with this listener. It then retries the saved login, reports that there is no
 * connection, or reports that the drive list could not be fetched, and finally hides the progress
 * indicator.
 */
package app.usage.listeners;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

public class DriveListErrorListener implements Response.ErrorListener {
    public final UsageDashboardActivity activity;

    public DriveListErrorListener(UsageDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("UsageDashboardActivity","Error: " + (error == null ? "null" : error.getMessage()));
        // Cancels any queued requests whose tag is this listener object, so that no request from
        // this batch completes after the failure has been handled.
        activity.requestQueue.cancelAll(this);
        if(error instanceof NoConnectionError)
        {
            ConnectivityManager cm =
                    (ConnectivityManager) activity.activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            // No active network means the device is offline; a connection error while a network is
            // active leads to a fresh login instead.
            boolean isConnected = cm.getActiveNetworkInfo() != null ;
            if(isConnected)
            {
                activity.loginWithSavedCredentials();
            }
            else
            {
                Toast.makeText(activity.activity,activity.getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();
            }

        }
        else
        {
            Toast.makeText(activity.activity,activity.getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
        }

        activity.hideProgress();
    }
}
