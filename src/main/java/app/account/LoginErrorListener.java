/*
 * Volley error callback that, for any failed request, only asks the main activity to show its main
 * layout again; the error itself is not read.
 */
package app.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.syndoclib.ui.main.MainActivity;

/**
 * Shows the main layout again when the request fails.
 */
public final class LoginErrorListener implements Response.ErrorListener {
    public final MainActivity activity;

    public LoginErrorListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        this.activity.showMainLayout();
    }
}
