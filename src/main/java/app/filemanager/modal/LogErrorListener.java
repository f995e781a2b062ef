/*
 * A shared Volley error listener that only logs the error's message at verbose level.
 */
package app.filemanager.modal;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class LogErrorListener implements Response.ErrorListener {
    public static final LogErrorListener INSTANCE = new LogErrorListener();

    @Override
    public final void onErrorResponse(VolleyError error) {
        // A missing message is logged as the literal text "null".
        Log.v("DashboardActivity", error.getMessage() == null ? "null" : error.getMessage());
    }
}
