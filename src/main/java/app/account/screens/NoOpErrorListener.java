/*
 * Volley error callback with an empty body; the shared INSTANCE can be passed wherever a failure
 * needs no handling.
 */
package app.account.screens;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * An error listener that ignores the error.
 */
public final class NoOpErrorListener implements Response.ErrorListener {
    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    @Override
    public void onErrorResponse(final VolleyError error) {
    }
}
