package app.support;

import com.android.volley.Response;

import com.mivinex.topaz.ui.support.SupportActivity;

import org.json.JSONObject;

/**
 * Accepts a JSON response and takes no action with it.
 */
public class SupportJsonListener implements Response.Listener {
  public SupportJsonListener(final SupportActivity host) {}

  @Override
  public void onResponse(final Object response) {
    final JSONObject jsonResponse = (JSONObject) response;
  }
}
