package app.support;

import c.a.c.q;
import c.a.c.u;

import com.mivinex.topaz.ui.support.SupportActivity;

/**
 * Receives a request error and takes no action with it.
 */
public class SupportErrorListener implements q.a_2 {
  public SupportErrorListener(final SupportActivity host) {}

  @Override
  public void b(final u error) {}
}
