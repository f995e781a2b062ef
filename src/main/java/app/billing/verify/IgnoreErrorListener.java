package app.billing.verify;

import c.a.c.q;
import c.a.c.u;

/**
 * Receives a request error and takes no action with it.
 */
public class IgnoreErrorListener implements q.a_2 {

  public IgnoreErrorListener(final SubscriptionManager unused) {}

  @Override
  public void b(u error) {}
}
