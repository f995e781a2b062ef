package app.support;

import c.a.c.q;

import com.mivinex.topaz.ui.support.SupportActivity;

import org.json.JSONObject;

/**
 * Accepts a JSON response and takes no action with it.
 */
public class SupportJsonListener implements q.b_2 {
  public SupportJsonListener(final SupportActivity host) {}

  @Override
  public void a(final Object response) {
    final JSONObject jsonResponse = (JSONObject) response;
  }
}
