package app.dashboard.handlers;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

/**
 * Volley error callback for the drive-list request. It always hides the progress indicator first,
 * then either retries login or shows a toast.
 */
public final class DriveListErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    public DriveListErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.hideProgress();
        Activity activity = this.activity.activity;
        int messageId;
        // For a NoConnectionError with the network up, it logs in again using the saved credentials
        // and shows no toast. With the network down it reports that there is no internet. Every
        // other error type gets the generic drive-list message.
        if (error instanceof com.android.volley.NoConnectionError) {
            if (this.activity.isNetworkAvailable()) {
                this.activity.loginWithSavedCredentials();
                return;
            } else {
                activity = this.activity.activity;
                messageId = R.string.no_internet_available;
            }
        } else {
            messageId = R.string.could_not_fetch_drive_list;
        }
        Toast.makeText(activity, this.activity.getString(messageId), Toast.LENGTH_LONG).show();
    }
}
