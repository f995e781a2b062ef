package app.billing.verify;

import c.a.c.q;

import org.json.JSONObject;

/**
 * Accepts a JSON response and takes no action with it.
 */
public class IgnoreJsonListener implements q.b_2 {
  public IgnoreJsonListener(final SubscriptionManager unused) {}

  @Override
  public void a(final Object response) {
    final JSONObject jsonResponse = (JSONObject) response;
  }
}
