package app.support;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.topaz.ui.support.SupportActivity;

/**
 * Receives a request error and takes no action with it.
 */
public class SupportErrorListener implements Response.ErrorListener {
  public SupportErrorListener(final SupportActivity host) {}

  @Override
  public void onErrorResponse(final VolleyError error) {}
}
