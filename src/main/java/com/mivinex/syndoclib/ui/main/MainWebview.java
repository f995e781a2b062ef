/*
 * Shows a web page inside the app with JavaScript enabled, taking its URL from an intent extra and
 * keeping every link inside the same WebView. The theme follows the saved dark_theme preference,
 * and on some API levels the night bits are stripped from the override configuration before it is
 * applied. The options menu either returns to MainActivity or starts this activity again for the
 * chosen page.
 */
package com.mivinex.syndoclib.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.account.LocaleActivity;

import androidx.appcompat.app.AppCompatDelegate;

import com.mivinex.topaz.R;

public class MainWebview extends LocaleActivity {
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Applies from API 21 up to but not including API 25. There the night-mode bits are
        // cleared, so the override configuration carries no night flag; for example,
        // UI_MODE_NIGHT_YES becomes UI_MODE_NIGHT_UNDEFINED (0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            int uiMode = overrideConfiguration.uiMode;
            uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if("true".equals(getSharedPreferences(getString(R.string.user_pref_name), MODE_PRIVATE).
                getString("dark_theme", null))) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_webview);
        final String url = getIntent().getStringExtra(getString(R.string.webview_url));
        WebView webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setWebViewClient(new WebViewClient()
        {
                // Returning false lets the WebView load each navigated URL itself rather than
                // handing it to another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                    { return false; }
        });
        webView.loadUrl(url);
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
        if (id == R.id.home) {
            // Home starts a new MainActivity rather than finishing this one.
            startActivity(new Intent(this,MainActivity.class));
            return true;
        } else if (id == R.id.aboutUs) {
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
            return true;
        }

        // Each page choice starts this activity again, with the chosen URL in the extra named url.
        Intent intent = new Intent(this, MainWebview.class);
        intent.putExtra("url",url);
        startActivity(intent);
        return true;
    }
}
