/*
 * Volley error listener that ignores every failure; the crash-report request uses it, and nothing
 * reads that request's result.
 */
package app.billing.verify;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class IgnoreErrorListener implements Response.ErrorListener {

  public IgnoreErrorListener(final SubscriptionManager unused) {}

  @Override
  public void onErrorResponse(VolleyError error) {}
}
