/*
 * Volley error listener that discards the error, for requests whose failure needs no reaction.
 */
package app.dashboard.handlers;

public final class IgnoreErrorCallback implements com.android.volley.Response.ErrorListener {
    /**
     * The listener is stateless, so every caller can share this one instance.
     */
    public static final IgnoreErrorCallback INSTANCE = new IgnoreErrorCallback();

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError volleyError) {
        //NO-OP
    }
}
