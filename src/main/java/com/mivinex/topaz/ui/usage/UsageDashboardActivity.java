/*
 * Displays storage usage per drive account. onCreate applies the saved theme, binds storageUsages
 * to a UsageChartAdapter list and posts a request for the user's active accounts, handing the
 * spinner to DriveListListener. Choosing a spinner entry posts that drive's name to the usage URL,
 * and UsageResponseListener gets the reply. progressBarHolder is shown before each request, and
 * hideProgress hides it again. openMainScreen swaps in the main pager layout and posts a crash
 * report if that fails. loginWithSavedCredentials posts stored credentials and either opens
 * DashboardActivityArrangify or falls back to openMainScreen.
 */
package com.mivinex.topaz.ui.usage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import app.account.LocaleActivity;
import app.account.screens.NoOpErrorListener;
import app.account.screens.NoOpSuccessListener;
import app.shared.client.ui.main.MainPagerAdapter;
import app.filemanager.ui.StorageUsage;
import app.filemanager.ui.UsageChartAdapter;
import app.usage.listeners.DriveListErrorListener;
import app.usage.listeners.DriveListListener;
import app.usage.listeners.UsageErrorListener;
import app.usage.listeners.UsageResponseListener;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the storage usage of the user's active drive accounts.
 */
public class UsageDashboardActivity extends LocaleActivity {

    /**
     * Filled from the comma-separated multi_account_views string in onCreate; empty pieces and
     * surrounding spaces are kept as they are.
     */
    public final ArrayList<String> multiAccountViews = new ArrayList<>();
    /**
     * The same list object is handed to UsageChartAdapter, so it has to be changed in place; the
     * field is final and can't be reassigned.
     */
    public final ArrayList<StorageUsage> storageUsages = new ArrayList<>();
    /**
     * Read by spinner position in onItemSelected, so entry i must be the name of spinner item i,
     * or get(position) can throw IndexOutOfBoundsException.
     */
    public final ArrayList<String> driveNames = new ArrayList<>();
    public UsageChartAdapter usageChartAdapter = null;
    public ViewGroup progressBarHolder;

    public RequestQueue requestQueue;
    /**
     * Static, so it is shared by every instance and reset from the DEFAULT_VOLLEY_TIMEOUT resource
     * each time onCreate runs.
     */
    public static int volleyTimeout;
    /**
     * Holds this activity so the anonymous listeners and the crash toast can reach it.
     */
    public Activity activity;

    /**
     * Method to Override super onCreate(), Set the required variables and the adapter for ListView.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The night mode is set before super.onCreate so the AppCompat delegate already has it
        // when the activity is first set up.
        SharedPreferences preference = getSharedPreferences(getString(R.string.user_pref_name), MODE_PRIVATE);
        String themePreference = preference.getString("dark_theme", null);
        // Only the exact stored string "true" turns on dark mode; null, a missing key or any other
        // text gives light mode.
        if ("true".equals(themePreference)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(savedInstanceState);
        activity = this;

        // String.split keeps empty middle pieces, so "a,,b" gives three entries, and an empty
        // resource gives a single empty entry.
        String[] views = getString(R.string.multi_account_views).split(",");
        for (String viewName : views) {
            multiAccountViews.add(viewName);
        }

        // parseInt throws NumberFormatException unless the resource is a plain integer, so this
        // value must stay numeric.
        volleyTimeout = Integer.parseInt(getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
        // This shared queue carries the usage, crash-report and login requests; the drive-list
        // request goes on its own queue below.
        requestQueue = Volley.newRequestQueue(UsageDashboardActivity.this);
        setContentView(R.layout.activity_usage_dashboard);
        this.progressBarHolder = findViewById(R.id.progressBarHolder);

        ListView usageChartListView = findViewById(R.id.usageChartListView);

        this.usageChartAdapter = new UsageChartAdapter(this, this.storageUsages);
        usageChartListView.setAdapter(usageChartAdapter);

        final AppCompatSpinner spinner = this.findViewById(R.id.activeAccountsSpinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // position indexes the spinner's entries, so driveNames must already be filled in
                // the same order by the time a selection fires.
                String selectedDriveName = driveNames.get(position);
                String usageDashboardUrl = getString(R.string.usage_dashboard_url);

                JSONObject requestParameters = new JSONObject();
                try {
                    requestParameters.put("driveName", selectedDriveName);
                } catch (JSONException e) {
                    Log.v("UsageDashboardActivity", e.getMessage());
                }

                // Each selection raises the overlay again, so it stays visible until hideProgress
                // is called.
                if (progressBarHolder != null) {
                    progressBarHolder.bringToFront();
                    progressBarHolder.setVisibility(View.VISIBLE);
                }
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        usageDashboardUrl, requestParameters, new UsageResponseListener(UsageDashboardActivity.this), new UsageErrorListener(UsageDashboardActivity.this));
                // The usage request gets one attempt with no retries, and its timeout argument is
                // 0 rather than volleyTimeout.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
                requestQueue.add(jsonObjectRequest);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RequestQueue queue = Volley.newRequestQueue(this);
        final String driveListUrl = getString(R.string.dashboard_service_url);

        // If the extra is missing, username is null, and Android's JSONObject.put with a null
        // value removes the key, so no "username" field is sent.
        String username = getIntent().getStringExtra("username");
        JSONObject requestParameters = new JSONObject();
        try {
            requestParameters.put("action", "getActiveAccountsByProvider");
            requestParameters.put("username", username);
            requestParameters.put("provider", "all");
        } catch (JSONException e) {
            Log.e("UsageDashboardActivity", "Error: " + e.getMessage());
        }

        if (this.progressBarHolder != null) {
            this.progressBarHolder.bringToFront();
            this.progressBarHolder.setVisibility(View.VISIBLE);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                driveListUrl, requestParameters, new DriveListListener(this, spinner), new DriveListErrorListener(this));
        // One retry with multiplier 1.0 adds the current timeout to itself, so with volleyTimeout
        // 5000 the first try waits 5000 ms and the retry 10000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Replaces this activity's content with the main layout instead of starting another activity;
     * views bound earlier, such as progressBarHolder, still point to the old layout.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public final void openMainScreen() {
        try {
            setContentView(R.layout.activity_main);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ViewPager horizontalViewPager = findViewById(R.id.horizontalViewPager);
            horizontalViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

            String loginMsg = getIntent().getStringExtra(getString(R.string.display_login_message));
            if (loginMsg != null && loginMsg.equals(getString(R.string.display_login))) {
                // When the launch intent carries the display_login marker, the pager moves one
                // page forward, for example from page 0 to page 1.
                horizontalViewPager.setCurrentItem(horizontalViewPager.getCurrentItem() + 1);
            }
        } catch (Throwable t) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            // The full stack trace is written into a string so it can go in the crash report's
            // JSON body.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            String stackTrace = sw.toString();

            String crashReportUrl = getString(R.string.crash_report_url);
            // Stays empty if the package lookup fails, and the report is still sent.
            String versionName = "";
            try {
                PackageManager manager = activity.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            }

            JSONObject crashParams = new JSONObject();
            try {
                crashParams.put("deviceType", "android");
                crashParams.put("appVersion", versionName);
                crashParams.put("stackTrace", stackTrace);
            } catch (JSONException jsonException) {
                openMainScreen();
            }

            // Both listeners ignore the outcome, so a failed crash report has no visible effect.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    crashReportUrl, crashParams, new NoOpSuccessListener(), new NoOpErrorListener());
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout, 1, 1.0f));
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Either saved value being null means no stored login, and the main screen opens without any
     * network call.
     */
    public void loginWithSavedCredentials() {
        SharedPreferences loginPreferences = getSharedPreferences(getString(R.string.login_pref_name), MODE_PRIVATE);
        final String username = loginPreferences.getString("username", null);
        final String password = loginPreferences.getString("password", null);

        if (username == null || password == null) {
            openMainScreen();
        } else {
            String loginServiceUrl = getString(R.string.login_service_url);

            JSONObject loginParams = new JSONObject();

            try {
                loginParams.put("username", username);
                loginParams.put("password", password);
            } catch (JSONException jsonException) {
                openMainScreen();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, loginServiceUrl, loginParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String role = getString(R.string.default_role);
                    boolean success = false;
                    try {
                        JSONObject result = (JSONObject) response.get("result");
                        // Boolean.parseBoolean is true only for "true" in any letter case, so any
                        // other value, such as "yes" or "1", counts as a failed login.
                        success = Boolean.parseBoolean(result.getString("success"));
                        // Any missing "result", "success" or "role" key throws JSONException and
                        // ends in openMainScreen, so the default role assigned above is replaced
                        // on every path that gets past this block.
                        role = result.getString("role");
                    } catch (JSONException e) {
                        openMainScreen();
                        return;
                    }
                    if (success) {
                        // Starts the dashboard with the saved username and the role the server
                        // returned; this activity is not finished.
                        Intent accountActivityIntent = new Intent(activity,
                                DashboardActivityArrangify.class);
                        accountActivityIntent.putExtra("username", username);
                        accountActivityIntent.putExtra("role", role);
                        startActivity(accountActivityIntent);
                    } else {
                        openMainScreen();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or server error falls back to the main screen without telling
                    // the user why.
                    openMainScreen();
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout, 1, 1.0f));

            // Add the request to the RequestQueue.
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * The null check matches the guards used when showing the overlay; GONE also frees the
     * overlay's space in the layout.
     */
    public void hideProgress() {
        if (this.progressBarHolder != null) {
            this.progressBarHolder.setVisibility(View.GONE);
        }
    }
}
