/*
 * Main screen logic. openDashboard sends a user whose role is titanium straight to the dashboard,
 * logging a select-content analytics event first; every other user goes to a SubscriptionManager
 * to connect. Menu items map to string resources that hold page addresses, and each address opens
 * in MainWebviewArrangify. showMainLayout builds the portrait pager screen and can move it forward
 * one page when the launching intent asks for that.
 */
package com.mivinex.topaz.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import app.shared.client.ui.main.MainPagerAdapter;
import app.billing.SubscriptionManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivinex.syndoclib.ui.main.MainActivity;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public class MainActivityArrangify extends MainActivity {

    /**
     * Assigned on each openDashboard call before it is used there.
     */
    public FirebaseAnalytics analytics;

    @Override
    public void openDashboard(String username, String role) {
        analytics = FirebaseAnalytics.getInstance(this);
        // The match ignores case, so "Titanium" also reaches the dashboard; any other role,
        // including null, takes the subscription path.
        if("titanium".equalsIgnoreCase(role)) {
            Intent dashboardIntent = new Intent(context, DashboardActivityArrangify.class);
            dashboardIntent.putExtra("username", username);
            dashboardIntent.putExtra("role", role);

            Bundle bundle = new Bundle();
            // ITEM_ID names the base MainActivity type, while ITEM_NAME uses the runtime class,
            // which is "MainActivityArrangify" for an instance of this class.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, MainActivity.class.getSimpleName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // The analytics event is logged before the dashboard starts.
            startActivity(dashboardIntent);
        } else {
            SubscriptionManager subscriptionManager = new SubscriptionManager(this, username, role);
            // connect is called right after construction, and nothing else here uses the manager.
            subscriptionManager.connect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each recognised item picks a string resource whose text becomes the page address;
        // unrecognised items return true without opening anything, so they still count as handled.
        int resourceId;
        if(item.getItemId() == R.id.aboutUs){
            resourceId = R.string.about_us;
        }
        else if(item.getItemId() == R.id.termsAndConditions){
            resourceId = R.string.terms_and_conditions;
        }
        else if(item.getItemId() == R.id.privacyPolicy){
            resourceId = R.string.privacy_policy;
        }
        else if(item.getItemId() == R.id.help){
            resourceId = R.string.help;
        }
        else if(item.getItemId() == R.id.faq){
            resourceId = R.string.faq;
        }
        else if(item.getItemId() == R.id.feedback){
            resourceId = R.string.feedback;
        }
        else if(item.getItemId() == R.id.blog){
            resourceId = R.string.blog;
        }
        else{
            return true;
        }
        String url = getString(resourceId);
        Intent webPageIntent = new Intent(this,MainWebviewArrangify.class);
        webPageIntent.putExtra("url", url);
        startActivity(webPageIntent);
        return true;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void showMainLayout() {
        setContentView(R.layout.activity_main);
        // The SuppressLint annotation on this method covers this fixed portrait lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        viewPager = (ViewPager) findViewById(R.id.horizontalViewPager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // The extra key and the expected value both come from string resources; a missing extra
        // gives null and leaves the pager where it is.
        String displayLogin = getIntent().getStringExtra(getString(R.string.display_login_message));
        if (displayLogin != null && displayLogin.equals(getString(R.string.display_login))) {
            // Moves one page forward from the adapter's starting page, for example from page 0 to
            // page 1.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }
}
