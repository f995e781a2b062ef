package app.dashboard.handlers;

import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import c.a.c.u;
import c.a.c.q.a_2;

/**
 * Same behaviour as UpdatePreferencesErrorCallback2: a long toast, then hiding progress.
 */
public final class UpdatePreferencesErrorRefreshCallback  implements a_2 {

  public final DashboardActivity activity;

  public UpdatePreferencesErrorRefreshCallback(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void b(u error) {
    DashboardActivity act = activity;
    Toast.makeText(act.activity,
                   act.getString(R.string.update_preferences_error_message),
                   1).show();
    act.hideProgress();
  }

}
