/*
 * Handles the reply to an account-removal request. The progress indicator is hidden first. A true
 * "success" reloads all accounts. A failure whose "error" is exactly "Session Expired" logs in
 * again with saved credentials, and any other error is ignored. JSON errors are only logged, and
 * any other throwable shows a crash toast and is reported under "removeAccount".
 */
package app.dashboard.handlers;

import android.util.Log;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public final class RemoveAccountCallback implements Response.Listener {

  public final DashboardActivity activity;

  public final String accountName;

  public final String userName;

  public RemoveAccountCallback(DashboardActivity activity,
                        String accountName,
                        String userName) {
    this.activity = activity;
    this.accountName = accountName;
    this.userName = userName;
  }

  @Override
  public final void onResponse(Object response) {
    DashboardActivity act = activity;
    final String accountName = this.accountName;
    final String userName = this.userName;
    final JSONObject obj = (JSONObject) response;
    // Hiding progress before parsing means neither catch branch has to do it.
    act.hideProgress();
    try {
      // A missing "success" key, or a value that is not a boolean, throws JSONException.
      if(obj.getBoolean("success")) {
        Log.v("AccountsListAdapter", "Removing account " + accountName + " for user " + userName);
        act.loadAllAccounts();
      }
      else {
        String error = obj.getString("error");
        // The comparison is exact, so a differently cased message is treated like any other error
        // and nothing happens.
        if(error.equals("Session Expired")) {
          act.loginWithSavedCredentials();
        }
      }
    } catch (JSONException e) {
      Log.v("AccountsListAdapter", "Received json object from backend service");
    } catch (Throwable t) {
      Toast.makeText(act.activity, act.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      t.printStackTrace(pw);
      act.reportCrash("removeAccount", sw.toString());
    }
  }
}
