/*
 * Serves as the entry screen. It applies the saved theme, warns when offline and defaults the
 * language preference to en. It then either sends a login request with the stored credentials,
 * handled by LoginResponseListener and LoginErrorListener, which receive this activity, or shows
 * the account pager at once. The options menu opens the legal and help pages in MainWebview, and
 * openDashboard starts the dashboard for a signed-in user.
 */
package com.mivinex.syndoclib.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.account.LocaleActivity;
import app.account.LoginErrorListener;
import app.account.LoginResponseListener;
import app.account.pager.AccountPagerAdapter;

import androidx.appcompat.app.AppCompatDelegate;
import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends LocaleActivity {
    /**
     * Set in onCreate to this activity; openDashboard relies on it, so openDashboard must not be
     * called before onCreate.
     */
    public Context context;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if("true".equals(getSharedPreferences(getString(R.string.user_pref_name), MODE_PRIVATE).
                getString("dark_theme", null))) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(savedInstanceState);
        context = MainActivity.this;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means the device is offline; only a toast is shown, and the
        // stored-credential login below is still attempted.
        boolean isConnected = cm.getActiveNetworkInfo() != null ;
        if(!isConnected)
        {
            Toast.makeText(this,getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();
        }

        SharedPreferences loginPreference = getSharedPreferences(getString(R.string.login_pref_name), MODE_PRIVATE);
        String username = loginPreference.getString("username", null );
        String password = loginPreference.getString("password", null );

        SharedPreferences languagePreference = getSharedPreferences(getString(R.string.lang_pref_name), MODE_PRIVATE);
        String languageCode = languagePreference.getString("languageCode", null );

        // Stores en as the language on first run, so later reads of languageCode find a value.
        if(languageCode==null){
            getSharedPreferences(getString(R.string.lang_pref_name), MODE_PRIVATE).edit().putString("languageCode","en").apply();
        }

        // Both stored values must be present; if either is missing, the pager is shown directly
        // and no request is made.
        if(username != null && password != null) {

            // Installing a CookieManager as the process-wide CookieHandler lets HttpURLConnection,
            // which Volley's default stack uses, keep the session cookies from the login reply for
            // later requests.
            CookieManager cookieManager = new CookieManager();
            CookieHandler.setDefault( cookieManager );
            RequestQueue queue = Volley.newRequestQueue(this);
            String url = getString(R.string.login_service_url);
            JSONObject requestObject= new JSONObject();
            try {
                requestObject.put("username", username);
                requestObject.put("password", password);
            } catch (JSONException e) {
                showMainLayout();
            }


            final Request jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    url, requestObject,
                    new LoginResponseListener(this, username),
                    new LoginErrorListener(this));
            // Sets a timeout of 60000 ms with one retry and a backoff multiplier of 1.0, so the
            // retry also waits up to 60 seconds, giving at most two attempts.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1, 1.0f));
            queue.add(jsonRequest);

        }
        else {
            showMainLayout();
        }
    }

    @Override
    public void onBackPressed(){
        // Sends the task to the background instead of finishing, so pressing back leaves this
        // screen alive.
        moveTaskToBack(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        String url = "";
        if (id == R.id.aboutUs) {
            url = getString(R.string.about_us);
        } else if (id == R.id.termsAndConditions) {
            url = getString(R.string.terms_and_conditions);
        } else if (id == R.id.privacyPolicy) {
            url = getString(R.string.privacy_policy);
        } else if (id == R.id.help) {
            url = getString(R.string.help);
        } else if (id == R.id.faq) {
            url = getString(R.string.faq);
        } else if (id == R.id.feedback) {
            url = getString(R.string.feedback);
        } else if (id == R.id.blog) {
            url = getString(R.string.blog);
        } else {
            // Unknown item ids are reported as handled without opening anything.
            return true;
        }
        Intent intent = new Intent(this, MainWebview.class);
        intent.putExtra("url",url);
        startActivity(intent);
        return true;
    }


    @SuppressLint("SourceLockedOrientationActivity")
    public void showMainLayout() {
        setContentView(R.layout.activity_main);
        // Portrait orientation is forced, and the window pans rather than resizes when the soft
        // keyboard opens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        viewPager = (ViewPager) findViewById(R.id.horizontalViewPager);
        AccountPagerAdapter horizontalPageViewAdapter = new AccountPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(horizontalPageViewAdapter);

        String login = getIntent().getStringExtra(getString(R.string.display_login_message));
        // When the caller asks for the login page, the pager moves one page right from its current
        // item, for example from page 0 to page 1.
        if(login != null && login.equals(getString(R.string.display_login))) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    public void openDashboard(String username, String role)
    {
        Intent intent= new Intent(context, DashboardActivity.class);
        intent.putExtra("username",username);
        intent.putExtra("role",role);
        startActivity(intent);
    }
}
