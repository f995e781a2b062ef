/*
 * Replaces the login screen's step after a successful sign-in. A user whose role is "titanium" (in
 * any letter case) goes straight to the dashboard with username and role as extras. Anyone else
 * gets a SubscriptionManager that connects to Play billing.
 */
package app.billing;

import android.content.Intent;

import app.account.screens.LoginFragment;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public class LoginRouter extends LoginFragment {

    @Override
    public void navigateToDashboard(final String username, final String role) {
        // Calling equalsIgnoreCase on the constant means a null role takes the subscription branch
        // instead of throwing.
        if ("titanium".equalsIgnoreCase(role)) {
            Intent startIntent = new Intent(context, DashboardActivityArrangify.class);
            startIntent.putExtra("username", username);
            startIntent.putExtra("role", role);
            startActivity(startIntent);
        } else {
            SubscriptionManager subscriptionManager
                    = new SubscriptionManager(getActivity(), username, role);
            subscriptionManager.connect();
        }
    }
}
