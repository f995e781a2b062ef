/*
 * Supplies RegisterFragment with the app version and the next screen after sign-up. Group
 * "titanium", in any letter case, goes straight to the dashboard; every other group is passed to
 * app.billing.SubscriptionManager through connect().
 */
package app.ui.pager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.account.screens.RegisterFragment;
import app.billing.SubscriptionManager;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

/**
 * Picks the screen shown after sign-up from the group id.
 */
public class RegisterRouter extends RegisterFragment {
  @Override
  public String getAppVersion(final Activity host) {
    String versionName = "";
    try {
      versionName = host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName;
    } catch (final PackageManager.NameNotFoundException e) {
      /* ignore */
    }
    // Returns an empty string if the package lookup fails.
    return versionName;
  }

  @Override
  public void navigateToDashboard(final String username, final String groupId) {
    if ("titanium".equalsIgnoreCase(groupId)) {
      final Intent dashboardActivityIntent = new Intent(context, DashboardActivityArrangify.class);
      dashboardActivityIntent.putExtra("username", username);
      // The role is the group id exactly as passed, so "Titanium" keeps its capital letter.
      dashboardActivityIntent.putExtra("role", groupId);
      startActivity(dashboardActivityIntent);
    } else
      new SubscriptionManager(requireActivity(), username, groupId).connect();
  }
}
