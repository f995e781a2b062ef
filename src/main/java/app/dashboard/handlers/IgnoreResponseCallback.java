/*
 * Volley response listener that accepts a response and ignores it. A reply that is not a
 * JSONObject still throws at the cast.
 */
package app.dashboard.handlers;

import org.json.JSONObject;

public final class IgnoreResponseCallback implements com.android.volley.Response.Listener {
    /**
     * A stateless singleton that can be shared by every request that needs it.
     */
    public static final IgnoreResponseCallback INSTANCE = new IgnoreResponseCallback();
    @Override
    public final void onResponse(Object obj) {
        JSONObject jsonResponse = (JSONObject) obj;
        //NO-OP
    }
}
