package app.dashboard.handlers;

import org.json.JSONObject;

/**
 * Shared stateless instance for requests whose successful response needs no handling.
 */
public final class IgnoreResponseCallback implements c.a.c.q.b_2 {
    public static final IgnoreResponseCallback INSTANCE = new IgnoreResponseCallback();
    @Override
    public final void a(Object obj) {
        JSONObject jsonResponse = (JSONObject) obj;
        //NO-OP
    }
}
