/*
 * Volley error listener for file list loads. It cancels queued requests tagged with this listener
 * and hides the activity's progress indicator.
 */
package app.filemanager.dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FileListRefreshListener implements Response.ErrorListener
{
    public final FileManagerContext state;
    public FileListRefreshListener(FileManagerContext state)
    {
        this.state = state;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        state.activity.requestQueue.cancelAll(this);

        state.activity.hideProgress();
    }
}
