/*
 * Logs the Boolean it receives under the "Logout" tag as a cookie-removal result; the class holds
 * no state, so one shared INSTANCE serves every caller.
 */
package app.dashboard.handlers;

import android.util.Log;
import android.webkit.ValueCallback;

public final class CookieRemovalCallback
    implements ValueCallback<Boolean> {
  public static final CookieRemovalCallback INSTANCE
          = new CookieRemovalCallback();

  @Override
  public final void onReceiveValue(Boolean x) {
    Log.d("Logout", "Cookies removed: " + x);
  }
}
