/*
 * Volley success callback for crash-report requests. It only casts the reply to a JSONObject, so a
 * reply of any other type throws ClassCastException.
 */
package app.billing;

import com.android.volley.Response;

import org.json.JSONObject;

public class ValidationSuccessListener implements Response.Listener {

    public ValidationSuccessListener(SubscriptionManager manager) {

    }

    @Override
    public void onResponse(Object response) {
        JSONObject result = (JSONObject) response;
    }
}
