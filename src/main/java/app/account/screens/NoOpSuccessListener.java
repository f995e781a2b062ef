/*
 * Volley response callback with an empty body; the shared INSTANCE can be passed wherever a reply
 * needs no handling.
 */
package app.account.screens;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * A response listener that ignores the response.
 */
public final class NoOpSuccessListener implements Response.Listener<JSONObject> {
    public static final NoOpSuccessListener INSTANCE = new NoOpSuccessListener();

    @Override
    public void onResponse(final JSONObject response) {
    }
}
