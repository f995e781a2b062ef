/*
 * Volley success listener whose onResponse only casts the reply to a JSONObject and then discards
 * it, so crash-report replies go unread.
 */
package app.billing.verify;

import com.android.volley.Response;

import org.json.JSONObject;

public class IgnoreJsonListener implements Response.Listener {
  public IgnoreJsonListener(final SubscriptionManager unused) {}

  @Override
  public void onResponse(final Object response) {
    final JSONObject jsonResponse = (JSONObject) response;
  }
}
