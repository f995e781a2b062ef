package app.account.screens;

import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * An error listener that ignores the error.
 */
public final class NoOpErrorListener implements Response.ErrorListener {
    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    @Override
    public void onErrorResponse(final VolleyError error) {
        // the error view is only read, never changed
        final TextView errorTextView = RegisterFragment.errorTextView;
    }
}
