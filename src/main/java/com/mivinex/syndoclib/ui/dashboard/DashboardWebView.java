/*
 * Hosts a web sign-in page and reports its outcome to the calling activity, with the page URL
 * taken from an intent extra. Navigating to a URL containing code= returns RESULT_OK, and one
 * containing access_denied returns RESULT_CANCELED; each result carries the URL as intent data.
 * After each page load, a script checks the page text for the team-administrator message and, when
 * it is found, finishes with result code 9005.
 */
package com.mivinex.syndoclib.ui.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.account.LocaleActivity;

import androidx.appcompat.app.AppCompatDelegate;

import com.mivinex.topaz.R;

public class DashboardWebView extends LocaleActivity {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Night mode is set from the saved dark_theme preference before super.onCreate, so the
        // activity is created with the chosen theme.
        if("true".equals(getSharedPreferences(getString(R.string.user_pref_name), MODE_PRIVATE).
                getString("dark_theme", null))) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_webview);
        final String url = getIntent().getStringExtra(getString(R.string.webview_url));

        WebView webView = (WebView)findViewById(R.id.onedriveWebView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, final String url) {
                DashboardWebView.this.checkErrorHappened(view, url, DEFAULT_FLAG);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView keep loading the URL in all cases. The activity
                // finishes only for a code= or access_denied URL; any other URL simply loads.
                if(url.contains("code=")) {
                    Intent newIntent = DashboardWebView.this.getIntent();
                    newIntent.setData(Uri.parse(url));
                    DashboardWebView.this.setResult(Activity.RESULT_OK, newIntent);
                } else {
                    if(!url.contains("access_denied")) {
                        return false;
                    }

                    Intent newIntent = DashboardWebView.this.getIntent();
                    newIntent.setData(Uri.parse(url));
                    DashboardWebView.this.setResult(Activity.RESULT_CANCELED, newIntent);
                }

                DashboardWebView.this.finish();
                return false;
            }
        });

    }

    private void checkErrorHappened(WebView view, final String url, final int checkFlag) {
        if(checkFlag == DEFAULT_FLAG) {
            // evaluateJavascript hands back the script result as a JSON string, so true arrives as
            // the text true, which Boolean.parseBoolean accepts; false or any other value leaves
            // the activity open.
            view.evaluateJavascript("javascript:(function() { var pageContent = document.getElementsByTagName('html')[0].innerHTML; if(pageContent.indexOf('You must be a team administrator to authorize this app') != -1 ) { return true; } else { return false; }})();", new ValueCallback() {
                public void onReceiveValue(Object value) {
                    if(Boolean.parseBoolean((String)value)) {
                        Intent newIntent = DashboardWebView.this.getIntent();
                        newIntent.setData(Uri.parse(url));
                        DashboardWebView.this.setResult(9005, newIntent);
                        DashboardWebView.this.finish();
                    }

                }
            });
        }

    }
}
