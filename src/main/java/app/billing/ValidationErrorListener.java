/*
 * Volley error callback for crash-report requests; it receives a SubscriptionManager but stores
 * nothing and ignores every error.
 */
package app.billing;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ValidationErrorListener implements Response.ErrorListener {

    public ValidationErrorListener(SubscriptionManager manager) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
