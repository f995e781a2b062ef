package app.billing.verify;

import android.util.Log;

import c.a.c.q;
import c.a.c.u;

import com.mivinex.topaz.R;

/**
 * Logs a failed validation request and takes no other action.
 */
public class VerifyErrorListener implements q.a_2 {

  public final SubscriptionManager presenter;

  @Override
  public void b(final u error) {
    Log.v(presenter.activity.getString(R.string.log_tag_billing), c.a.b.a.a_2.i("Error occurred:").append(error.getMessage()).toString());
  }

  public VerifyErrorListener(final SubscriptionManager presenter) {
    this.presenter = presenter;
  }
}
