/*
 * Web page viewer that loads an address from its launching intent into a JavaScript-enabled
 * WebView and keeps all link navigation inside that view. It picks the day or night theme from a
 * stored preference before the activity is created. On API 21 to 24 it clears the night bits of
 * the override configuration. Its options menu either returns to MainActivityArrangify or opens
 * another copy of this viewer with a different address taken from resources.
 */
package com.mivinex.topaz.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatDelegate;

import com.mivinex.syndoclib.ui.main.MainWebview;
import com.mivinex.topaz.R;

public class MainWebviewArrangify extends MainWebview {

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // LOLLIPOP is API 21 and N_MR1 is API 25, so this branch runs on API 21 through 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) { // Android 5.0 - Android 7.0
            // Clearing these flags leaves the night part of uiMode unset before the super call
            // receives the configuration.
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_YES;
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_NO;
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_UNDEFINED;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Night mode must be set before super.onCreate so the delegate applies it while the
        // activity is created. setDefaultNightMode is process-wide, so it also affects other
        // AppCompat activities. Any stored value other than the exact string "true", or no value
        // at all, selects day mode.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE);
        String darkTheme = sharedPreferences.getString("dark_theme", null);
        if("true".equals(darkTheme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_webview);

        Intent intent = getIntent();
        // The extra key comes from a string resource, not a literal.
        String url = intent.getStringExtra(getString(R.string.webview_url));
        WebView webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Keeps scrollbars visible rather than letting them fade out.
        webView.setScrollbarFadingEnabled(false);
        webView.setWebViewClient(new WebViewClient()
        {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                // Returning false lets the WebView load every clicked link itself rather than
                // handing it to another app.
                return false;
            }

        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int resourceId;
        // home starts a new MainActivityArrangify on top of this viewer. Every other recognised
        // item stacks one more viewer instance, and unrecognised items return true without acting.
        if (item.getItemId() == R.id.home) {
            Intent intent  =new Intent(this, MainActivityArrangify.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.aboutUs) {
            resourceId = R.string.about_us;
        } else if (item.getItemId() == R.id.termsAndConditions) {
            resourceId = R.string.terms_and_conditions;
        } else if (item.getItemId() == R.id.privacyPolicy) {
            resourceId = R.string.privacy_policy;
        } else if (item.getItemId() == R.id.help) {
            resourceId = R.string.help;
        } else if (item.getItemId() == R.id.faq) {
            resourceId = R.string.faq;
        } else if (item.getItemId() == R.id.feedback) {
            resourceId = R.string.feedback;
        } else if (item.getItemId() == R.id.blog) {
            resourceId = R.string.blog;
        } else {
            return true;
        }
        String url = getString(resourceId);
        Intent webPageIntent = new Intent(this, MainWebviewArrangify.class);
        webPageIntent.putExtra("url", url);
        startActivity(webPageIntent);
        return true;
    }
}
