/*
 * Support chat screen that sends JSON POST requests to one controller address through a Volley
 * queue created in onCreate. loadSupportChats sends a getDetails action for the username in the
 * launching intent and fills a list view with the returned chats. onSubmit sends an addChat action
 * and reloads the list when it succeeds. A shared progress overlay appears before each request,
 * and the response and error listeners hide it. Unexpected errors while handling a response show a
 * toast and post a crash report through the same queue.
 */
package com.mivinex.topaz.ui.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatDelegate;

import app.account.LocaleActivity;
import app.account.screens.NoOpErrorListener;
import app.account.screens.NoOpSuccessListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import app.support.SupportItem;
import app.support.SupportListAdapter;

import com.mivinex.topaz.R;

import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends LocaleActivity {

    /**
     * Static, but it needs a SupportActivity for the report address, the package name and its
     * requestQueue, which must already exist; the second activity supplies only its
     * PackageManager. No-op listeners ignore the outcome of the report.
     */
    public static void sendCrashReport(SupportActivity supportActivity, Activity activity, String methodName, String stackTrace) {
        final String crashReportUrl = supportActivity.getString(R.string.crash_report_url);

        PackageManager pm = activity.getPackageManager();
        String appVersion = "";
        try {
            // If the package lookup fails, appVersion stays empty.
            appVersion = pm.getPackageInfo(supportActivity.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {}

        JSONObject crashReportRequest = new JSONObject();
        try {
            crashReportRequest.put("deviceType", "android");
            crashReportRequest.put("appVersion", appVersion);
            // The method name and trace are joined by a tab into one field, for example
            // "populateSupportChats", a tab, then the trace text.
            crashReportRequest.put("stackTrace", methodName + "\t" + stackTrace);
        } catch (JSONException ignore) {}

        Response.Listener jsonResponseListener = new NoOpSuccessListener();
        Response.ErrorListener errorListener = new NoOpErrorListener();
        int socketTimeout = 60000; //60 seconds
        // POST request with a JSON body
        Request jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, crashReportUrl, crashReportRequest, jsonResponseListener, errorListener);
        // One retry with multiplier 1.0: the first attempt waits up to 60000 ms, and Volley adds
        // 60000 * 1.0 before the retry, so the second attempt waits up to 120000 ms.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        supportActivity.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Holds this activity once onCreate has run, and serves as the Context for toasts and the list
     * adapter inside listeners.
     */
    public Activity hostActivity;
    public FrameLayout progressBarHolder;
    /**
     * Created in onCreate; loadSupportChats, onSubmit and sendCrashReport all add requests to it,
     * so none of them may run before onCreate.
     */
    public RequestQueue requestQueue;

    /**
     * Fetches the whole chat history and rebuilds the list from scratch on each call, so calling
     * it again refreshes the screen.
     */
    public final void loadSupportChats() {
        final String getDetailsUrl = getString(R.string.support_controller_url);

        Intent intent = getIntent();
        // If the username extra is missing, org.json's put with a null value drops the username
        // key from the body.
        final String username = intent.getStringExtra("username");
        JSONObject getDetailsRequest = new JSONObject();
        try {
            getDetailsRequest.put("action", "getDetails");
            getDetailsRequest.put("username", username);
        } catch (JSONException e) {
            Log.v("SupportActivity", e.getMessage());
        }

        final Response.Listener jsonResponseListener = new Response.Listener() {
            @Override
            public void onResponse(Object responseObject) {
                JSONObject response = (JSONObject) responseObject;
                try {
                    JSONObject responseObj = (JSONObject) response.get("result");
                    // success is read as a string and parsed, so only "true" in any letter case
                    // counts; a JSON boolean true also passes because getString turns it into
                    // "true".
                    boolean success = Boolean.parseBoolean(responseObj.getString("success"));
                    if (success) {
                        // The list is replaced only on success; when success is false, the rows
                        // already shown stay as they are.
                        ArrayList<SupportItem> supportList = new ArrayList<>();
                        JSONArray supportChats = responseObj.getJSONArray("supportChats");
                        if (supportChats != null) {
                            for (int i = 0; i < supportChats.length(); i++) {
                                JSONObject supportChatObj = supportChats.getJSONObject(i);
                                SupportItem supportItem
                                        = new SupportItem();
                                int supportId = supportChatObj.getInt("supportChatId");
                                supportItem.detail = supportChatObj.getString("chatText");
                                supportItem.title = supportChatObj.getString("entryTime");
                                // entryTime becomes the row title, chatText its detail, and
                                // sendToUser is stored as alignEnd for SupportListAdapter.
                                supportItem.alignEnd = supportChatObj.getBoolean("sendToUser");
                                supportList.add(supportItem);
                            }
                        }
                        ArrayAdapter<SupportItem> listAdapter = new SupportListAdapter(hostActivity, supportList, username);
                        ListView listView = ((ListView)findViewById(R.id.supportListView));
                        listView.setAdapter(listAdapter);
                        // Selects the last row so the newest chat is in view; with 5 chats this
                        // selects index 4.
                        listView.setSelection(listAdapter.getCount() - 1);
                    }
                    // The success path hides the overlay and returns; both catch paths fall
                    // through to the hideProgress call below, so every outcome hides it.
                    hideProgress();
                    return;
                } catch (JSONException e) {
                    Log.v("SupportActivity", "Exception occurred " + e.getMessage());
                } catch (Throwable t) {
                    Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                    StringWriter sw = new StringWriter();
                    app.util.CrashReporter.writeException(sw, t);
                    sendCrashReport(SupportActivity.this, hostActivity, "populateSupportChats", sw.toString());
                }
                hideProgress();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs once Volley gives up, after the retry, and only shows a toast.
                Toast.makeText(SupportActivity.this,
                        getString(R.string.get_support_chats_error_message),
                        Toast.LENGTH_LONG).show();
                hideProgress();
            }
        };
        if (progressBarHolder != null) {
            // The overlay appears just before the request is queued, and the listeners above hide
            // it again.
            progressBarHolder.setVisibility(View.VISIBLE);
        }
        int socketTimeout = 60000; //60 seconds
        // POST request with a JSON body
        Request jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getDetailsUrl, getDetailsRequest, jsonResponseListener, errorListener);
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate, the same way MainWebviewArrangify does it.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE);
        String darkTheme = sharedPreferences.getString("dark_theme", null);
        if("true".equals(darkTheme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // hostActivity and requestQueue must be set before the loadSupportChats call at the end,
        // which depends on both.
        this.hostActivity = this;
        requestQueue = Volley.newRequestQueue(this);

        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.filemanagerToolbar);
        setSupportActionBar(myChildToolbar);

        progressBarHolder = findViewById(R.id.progressBarHolder);
        // Starts hidden, and loadSupportChats makes it visible again straight away.
        progressBarHolder.setVisibility(View.GONE);

        loadSupportChats();
    }

    /**
     * Sends whatever text is in the chatText field, even an empty string. The field is cleared
     * once a response parses, whether or not success was true.
     */
    public void onSubmit(final View view) {
        final EditText chatInput = (EditText) findViewById(R.id.chatText);
        String chatText = chatInput.getText().toString();
        final String addChatUrl = getString(R.string.support_controller_url);

        Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        JSONObject addChatRequest = new JSONObject();
        try {
            addChatRequest.put("action", "addChat");
            addChatRequest.put("username", username);
            addChatRequest.put("chatText", chatText);
        } catch (JSONException e) {
            Log.v("SupportActivity", e.getMessage());
        }

        final Response.Listener jsonResponseListener = new Response.Listener() {
            @Override
            public void onResponse(Object responseObject) {
                JSONObject response = (JSONObject) responseObject;
                try {
                    JSONObject responseObj = (JSONObject) response.get("result");
                    boolean success = Boolean.parseBoolean(responseObj.getString("success"));
                    if (success) {
                        // A successful add reloads the full list through loadSupportChats, which
                        // queues its own getDetails request.
                        loadSupportChats();
                    }
                    chatInput.setText("");
                    hideProgress();
                    return;
                } catch (JSONException e) {
                    Log.v("SupportActivity", "Exception occurred " + e.getMessage());
                } catch (Throwable t) {
                    Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                    StringWriter sw = new StringWriter();
                    app.util.CrashReporter.writeException(sw, t);
                    sendCrashReport(SupportActivity.this, hostActivity, "populateSupportChats", sw.toString());
                }
                hideProgress();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SupportActivity.this,
                        getString(R.string.get_support_chats_error_message),
                        Toast.LENGTH_LONG).show();
                hideProgress();
            }
        };
        if (progressBarHolder != null) {
            progressBarHolder.setVisibility(View.VISIBLE);
        }
        int socketTimeout = 60000; //60 seconds
        // POST request with a JSON body
        Request jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, addChatUrl, addChatRequest, jsonResponseListener, errorListener);
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onStop() {
        requestQueue.cancelAll(this);
        super.onStop();
    }

    /**
     * Null-checked, so it does nothing when there is no overlay view.
     */
    public void hideProgress() {
        if(progressBarHolder != null) {
            progressBarHolder.setVisibility(View.GONE);
        }
    }

}
