/*
 * Logs a failed validation request under the billing log tag once Volley's retry policy is used
 * up; the user is shown nothing.
 */
package app.billing.verify;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.topaz.R;

public class VerifyErrorListener implements Response.ErrorListener {

  public final SubscriptionManager presenter;

  @Override
  public void onErrorResponse(final VolleyError error) {
    Log.v(presenter.activity.getString(R.string.log_tag_billing), app.util.CrashReporter.reportPrefix("Error occurred:").append(error.getMessage()).toString());
  }

  public VerifyErrorListener(final SubscriptionManager presenter) {
    this.presenter = presenter;
  }
}
