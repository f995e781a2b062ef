/*
 * Runs the cloud-storage dashboard screen. It wires the account, filter and preference panels,
 * loads the account list, filters and preferences from the server with Volley JSON POSTs, and adds
 * Google Drive, OneDrive, Dropbox and Box accounts through their sign-in flows. connectDrive
 * starts a flow, and the result comes back through onActivityResult (request codes 9003 and 9004),
 * handleGoogleSignInResult, or onResume (the Dropbox token and the Box session); each successful
 * result is posted to a service URL whose listener updates the inherited accounts list. Six panels
 * share one screen, and the menu, onResume and back handling set all six so that one stays
 * visible. The TITANIUM tier also gets business and Box buttons, which loadSettings must set up
 * before showAddPanel can show them.
 */
package com.mivinex.topaz.ui.dashboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.dashboard.filter.AddBoxAccountResponseListener;
import app.dashboard.filter.AddDropboxAccountResponseListener;
import app.dashboard.filter.AllGoogleDriveClickListener;
import app.dashboard.filter.AllOneDriveClickListener;
import app.dashboard.filter.BoxAccountClickListener;
import app.dashboard.filter.BoxBusinessClickListener;
import app.dashboard.filter.BoxFilesClickListener;
import app.dashboard.filter.SortTypeAscListener;
import app.dashboard.filter.SortTypeDescListener;
import app.dashboard.filter.SaveAccountSettingsClickListener;
import app.dashboard.filter.DatePickerClickListener;
import app.dashboard.filter.DatePickerListener;
import app.dashboard.filter.DeleteFilterClickListener;
import app.dashboard.filter.DropboxAddClickListener;
import app.dashboard.filter.DropboxBusinessAddClickListener;
import app.dashboard.filter.DropboxFilesClickListener;
import app.dashboard.filter.DrivesFilesClickListener;
import app.dashboard.filter.FilterTypeGroup;
import app.dashboard.filter.GSuiteClickListener;
import app.dashboard.filter.GenericErrorResetListener;
import app.dashboard.filter.GenericErrorToastListener;
import app.dashboard.filter.GoogleDriveClickListener;
import app.dashboard.filter.NoOpDialogClickListener;
import app.dashboard.filter.OneDriveAccountResponseListener;
import app.dashboard.filter.OneDriveBusinessAccountClickListener;
import app.dashboard.filter.OneDriveClickListener;
import app.dashboard.filter.SortNameAscListener;
import app.dashboard.filter.PopulateFiltersResponseListener;
import app.dashboard.filter.PopulatePreferencesListener;
import app.dashboard.filter.PreferencesResponseListener;
import app.dashboard.filter.SortNameDescListener;
import app.dashboard.filter.SavePreferencesClickListener;
import app.dashboard.filter.S3DriveFilesClickListener;
import app.dashboard.filter.SaveFilterClickListener;
import app.dashboard.filter.ShowAddFilterClickListener;
import app.dashboard.filter.SortOrderClickListener;
import app.dashboard.filter.SortToggleClickListener;
import app.dashboard.filter.ToggleViewClickListener;
import app.dashboard.filter.UpdateFilterClickListener;
import app.dashboard.filter.UpdateFiltersErrorListener;
import app.dashboard.filter.UpdatePreferencesErrorNotifier;
import app.dashboard.filter.UpdatePreferencesErrorToastListener;
import app.dashboard.filter.UpdatePreferencesErrorViewListener;
import app.dashboard.filter.UpdatePreferencesResponseListener;
import app.dashboard.handlers.DashboardJsonRequest;

import app.filemanager.adapter.AccountTier;
import app.filemanager.adapter.NamedEntry;
import app.filemanager.ui.ArrangifyIconAdapter;
import app.filter.FilterItem;
import app.filter.FilterListAdapter;
import app.billing.verify.SubscriptionManager;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.dropbox.core.android.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardWebView;
import com.mivinex.syndoclib.ui.main.MainWebview;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.filemanager.FileManagerActivityArrangify;
import com.mivinex.topaz.ui.main.MainActivityArrangify;
import com.mivinex.topaz.ui.support.SupportActivity;
import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivityArrangify extends DashboardActivity {

    /**
     * True means onResume must not post a Dropbox token. startDropboxAuth sets it false just
     * before the Dropbox sign-in. loadSettings reads it from the intent extra and treats a missing
     * extra as true. After posting a token, onResume relaunches the screen with the extra set to
     * true, so the new instance does not post the token again.
     */
    public boolean dropboxAuthSuccessBusiness;

    /**
     * Box session created by startBoxAuth. onResume checks it for tokens after the Box sign-in
     * returns, then sets it back to null once it has posted them, so later resumes skip the Box
     * step.
     */
    public BoxSession boxSession;

    /**
     * Row of business-provider icons. It is assigned and shown only for the TITANIUM tier in
     * loadSettings and stays null for other tiers.
     */
    public LinearLayout businessIconsLayout;

    /**
     * Box button layout. It is assigned only for TITANIUM in loadSettings, and its first child is
     * the Box button; showAddPanel makes it visible.
     */
    public LinearLayout boxFabLayout;

    /**
     * Label layout for the Box button, assigned and used under the same TITANIUM rule as
     * boxFabLayout.
     */
    public LinearLayout boxFabLabelLayout;

    /**
     * Adapter behind the filter list. loadFilters replaces it each time the server returns a
     * filter array.
     */
    public FilterListAdapter filterAdapter;

    /**
     * Button that opens the add-filter panel through ShowAddFilterClickListener. onCreate brings
     * it to the front so it is drawn above its sibling views.
     */
    public FloatingActionButton filterFab;

    /**
     * True while the current Box sign-in is for a business account. connectDrive resets it and
     * sets it for "boxbusiness", and onResume uses it to choose the Box service URL.
     */
    public boolean boxBusiness;

    /**
     * Starts the sign-in flow for a provider key: a null key returns at once and an unknown key
     * does nothing. The OneDrive and Dropbox business flows open the dashboard web view with
     * request codes 9003 and 9004, which onActivityResult handles. The other keys start their SDK
     * flows.
     */
    @Override
    public void connectDrive(String driveType) {
        if (driveType == null)
            return;
        isGsuite = boxBusiness = false; // set again below by "gsuite" / "boxbusiness" only

        // "gsuite" and "boxbusiness" set their flag and then fall through to the next case. For
        // example, "gsuite" sets isGsuite to true and then runs signInGoogleDrive exactly as
        // "gdrive" does.
        switch (driveType) {
            case "onedrive":
                startOneDriveAuth();
                break;
            case "dropbox":
                startDropboxAuth();
                break;
            case "onedrivebusiness":
                // The resource holds the client id Base64-encoded. The decoded id is formatted
                // into the request URL resource that the web view then opens.
                String clientId = new String(Base64.decode(getString(R.string.onedrive_business_client_id).getBytes(), Base64.DEFAULT));
                Intent loadWebView = new Intent(activity, DashboardWebView.class);
                loadWebView.putExtra("url", String.format(getString(R.string.onedrive_business_request), clientId));
                // Request code 9003 routes the web view's result to the OneDrive business branch
                // of onActivityResult.
                startActivityForResult(loadWebView, 9003);
                break;
            case "dropboxbusiness":
                clientId = new String(Base64.decode(getString(R.string.dropbox_business_client_id).getBytes(), Base64.DEFAULT));
                loadWebView = new Intent(activity, DashboardWebView.class);
                loadWebView.putExtra("url", String.format(getString(R.string.dropbox_business_request), clientId));
                // Request code 9004 routes the result to the Dropbox business branch of
                // onActivityResult, which also restarts the personal Dropbox sign-in on result
                // code 9005.
                startActivityForResult(loadWebView, 9004);
                break;
            case "gsuite":
                isGsuite = true;
            case "gdrive":
                signInGoogleDrive();
                break;
            case "boxbusiness":
                boxBusiness = true;
            case "box":
                startBoxAuth();
                break;
        }
    }

    /**
     * Points the inherited activity field at this instance; onCreate also assigns it directly
     * after setting the layout.
     */
    @Override
    public void setActivity() {
        activity = this;
    }

    /**
     * Reads the user from the intent, builds the screen and its listeners, then starts the server
     * loads and loadSettings. Any Throwable is caught, shown as a crash toast and sent to
     * reportCrash with its stack trace as text, so a failure leaves a partly built screen instead
     * of ending the app.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            emailPattern = Pattern.compile("^.+[@]{1}.+[\\.]{1}[^\\.]+$");

            // loadSettings, called at the end of onCreate, sets dropboxAuthSuccess to true again,
            // so the value read here holds only until then.
            dropboxAuthSuccess = getIntent().getBooleanExtra("dropboxAuthSuccess", true);

            username = getIntent().getStringExtra("username");
            role = AccountTier.fromName(getIntent().getStringExtra("role"));

            // The queue must exist before loadPreferences runs, because that method adds its
            // request to this queue.
            requestQueue = Volley.newRequestQueue(this);
            loadPreferences();

            setContentView(R.layout.activity_dashboard);
            activity = this;

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

            progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
            progressBarHolder.setVisibility(View.GONE);

            // Each group ties three source-field buttons together. Running the first button's
            // click handling gives each of the two groups (add filter and update filter) a
            // starting choice.
            FilterTypeGroup typeGroup = new FilterTypeGroup(this, R.id.textViewSourceName, R.id.textViewSourceSize, R.id.textViewSourceDate);
            typeGroup.buttons.get(0).performClick();

            typeGroup = new FilterTypeGroup(this, R.id.textViewUpdateSourceName, R.id.textViewUpdateSourceSize, R.id.textViewUpdateSourceDate);
            typeGroup.buttons.get(0).performClick();

            TextView welcome = (TextView) findViewById(R.id.textViewWelcome);
            try {
                // If the welcome resource cannot be formatted with the username, the catch writes
                // a plain English greeting instead.
                welcome.setText(String.format(this.getString(R.string.welcome), username));
            } catch (Exception e) {
                welcome.setText("Welcome, " + username);
            }

            TextView addNewDriveButton = (TextView) findViewById(R.id.addNewDrive);
            addNewDriveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddPanel();
                }
            });

            LinearLayout gdriveAccountLayout = (LinearLayout)this.findViewById(R.id.layoutFabGDrive);
            LinearLayout onedriveAccountLayout = (LinearLayout)this.findViewById(R.id.layoutFabOneDrive);
            LinearLayout dropboxAccountLayout = (LinearLayout)this.findViewById(R.id.layoutFabDropbox);
            LinearLayout s3DriveAccountLayout = (LinearLayout)this.findViewById(R.id.layoutFabS3Drive);

            fab = (FloatingActionButton) findViewById(R.id.fab);
            // The main button toggles the add-account panel through onFabClick.
            fab.setOnClickListener(this::onFabClick);

            filterFab = findViewById(R.id.fabFilter);
            filterFab.bringToFront();
            filterFab.setOnClickListener(new ShowAddFilterClickListener(this));

            // Each provider layout holds its FloatingActionButton as its first child, and these
            // casts depend on that layout order.
            FloatingActionButton fabGDrive = (FloatingActionButton)gdriveAccountLayout.getChildAt(0);
            FloatingActionButton fabOneDrive = (FloatingActionButton)onedriveAccountLayout.getChildAt(0);
            FloatingActionButton fabDropbox = (FloatingActionButton)dropboxAccountLayout.getChildAt(0);
            FloatingActionButton fabS3Drive = (FloatingActionButton)s3DriveAccountLayout.getChildAt(0);

            fabGDrive.setOnClickListener(new GoogleDriveClickListener(this));
            fabOneDrive.setOnClickListener(new OneDriveClickListener(this));
            fabDropbox.setOnClickListener(new DropboxAddClickListener(this));
            fabS3Drive.setOnClickListener(new ToggleViewClickListener(this));

            // Only accountSummary is left as the layout defines it. onResume, which runs after
            // onCreate, makes accountSummary visible and hides the other five again.
            findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
            findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
            findViewById(R.id.addFilter).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateFilter).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateFilters).setVisibility(View.INVISIBLE);

            // Tapping the account name and type headers changes the account sort; the four sort
            // views below set a fixed field and direction.
            findViewById(R.id.accountName).setOnClickListener(new SortOrderClickListener(this));
            findViewById(R.id.accountType).setOnClickListener(new SortToggleClickListener(this));

            findViewById(R.id.sortNameDesc).setOnClickListener(new SortNameDescListener(this));
            findViewById(R.id.sortNameAsc).setOnClickListener(new SortNameAscListener(this));
            findViewById(R.id.sortTypeDesc).setOnClickListener(new SortTypeDescListener(this));
            findViewById(R.id.sortTypeAsc).setOnClickListener(new SortTypeAscListener(this));

            findViewById(R.id.updateSettingsButton).setOnClickListener(new SaveAccountSettingsClickListener(this));
            findViewById(R.id.updatePreferencesButton).setOnClickListener(new SavePreferencesClickListener(this));
            findViewById(R.id.addFilterButton).setOnClickListener(new SaveFilterClickListener(this));
            findViewById(R.id.updateFilterButton).setOnClickListener(new UpdateFilterClickListener(this));

            // Each date field gets its own Calendar and DatePickerListener, so the add-filter and
            // update-filter dates are picked independently of each other.
            EditText editText = (EditText)this.findViewById(R.id.EditSourceDate);
            Calendar myCalendar = Calendar.getInstance();
            DatePickerListener datePicker = new DatePickerListener(myCalendar, editText);

            editText.setOnClickListener(new DatePickerClickListener(this, datePicker, myCalendar));

            editText = (EditText)this.findViewById(R.id.UpdateSourceDate);
            myCalendar = Calendar.getInstance();
            datePicker = new DatePickerListener(myCalendar, editText);

            editText.setOnClickListener(new DatePickerClickListener(this, datePicker, myCalendar));

            // Each of these loads queues a Volley request that completes later, in no fixed order.
            // loadAllAccounts first pauses the calling thread for two seconds before it queues its
            // request.
            loadAllAccounts();
            fetchDashboardMessage();
            loadAccountDetails();
            loadFilters();

            // loadSettings looks up views, so it must run after setContentView. It also finalises
            // both Dropbox flags and sets up the TITANIUM-only buttons.
            loadSettings();
        }
        catch (Throwable th)
        {
            Toast.makeText(this, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            th.printStackTrace(new PrintWriter(errors));

            String stackTrace = errors.toString();
            reportCrash("onCreate", stackTrace);
        }
    }

    /**
     * Posts a getDetails action for the user to the preferences URL. PopulatePreferencesListener
     * handles the reply and UpdatePreferencesErrorNotifier handles failure. The body is the same
     * as loadAccountDetails, and only the listeners differ.
     */
    @Override
    public void loadPreferences() {

        String url = this.getString(R.string.update_preferences_url);
        JSONObject postParams = new JSONObject();

        try {
            postParams.put("action", "getDetails");
            postParams.put("username", username);
        }
        catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }

        showProgress();

        Request request = new JsonObjectRequest(Request.Method.POST, url, postParams,
                new PopulatePreferencesListener(DashboardActivityArrangify.this),
                new UpdatePreferencesErrorNotifier(DashboardActivityArrangify.this)
        );
        // A 60-second timeout with one retry, whose timeout grows by Volley's default backoff
        // multiplier. Every request built in this class uses this same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater =getMenuInflater();
        // The dashboard always inflates the business variant of the menu, whatever the user's
        // tier.
        inflater.inflate(R.menu.dashboard_menu_business, menu);
        return true;
    }

    /**
     * Switches panels or starts another screen for a menu item. The first two checks are separate
     * ifs and the third starts an if-else chain, so the settings and preferences items also pass
     * through the chain without a match. Every item returns true, which marks it handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.updateSettingsMenuItem)
        {
            findViewById(R.id.accountSummary).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateSettings).setVisibility(View.VISIBLE);
            findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
            findViewById(R.id.addFilter).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateFilter).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateFilters).setVisibility(View.INVISIBLE);
        }

        if (item.getItemId() == R.id.updatePreferencesMenuItem)
        {
            findViewById(R.id.accountSummary).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
            findViewById(R.id.updatePreferences).setVisibility(View.VISIBLE);
            findViewById(R.id.addFilter).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateFilter).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateFilters).setVisibility(View.INVISIBLE);
        }

        if (item.getItemId() == R.id.updateFiltersMenuItem)
        {
            findViewById(R.id.accountSummary).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
            findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
            findViewById(R.id.addFilter).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateFilter).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateFilters).setVisibility(View.VISIBLE);

            // Clears any message left in the add-filter and update-filter panels before the filter
            // list is shown again.
            TextView addFilterMessageText = (TextView)this.findViewById(R.id.addFilterMessage);
            addFilterMessageText.setText("");

            addFilterMessageText = (TextView)this.findViewById(R.id.updateFilterMessage);
            addFilterMessageText.setText("");
            // Reloads from the server so that the list reflects filters added, changed or deleted
            // since the last load.
            loadFilters();
        }
        else if (item.getItemId() == R.id.accountSummaryMenuItem)
        {
            findViewById(R.id.accountSummary).setVisibility(View.VISIBLE);
            findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
            findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
            findViewById(R.id.addFilter).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateFilter).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateFilters).setVisibility(View.INVISIBLE);
        }
        else if (item.getItemId() == R.id.logout)
            logout();
        else if (item.getItemId() == R.id.feedback)
        {
            // The feedback page opens inside the app's own web view, with its URL taken from
            // resources.
            Intent loadWebView = new Intent(this, MainWebview.class);
            loadWebView.putExtra("url", getString(R.string.feedback));
            startActivity(loadWebView);
        }
        else if (item.getItemId() == R.id.support)
        {
            Intent intent = new Intent(activity, SupportActivity.class);
            intent.putExtra("username", username);
            // The support and usage screens receive the same username and tier name that this
            // screen got from its intent.
            intent.putExtra("role", role.toString());

            startActivity(intent);
        }
        else if (item.getItemId() == R.id.openWebsite)
        {
            // Opens the public site in whatever app handles ACTION_VIEW for that URI, usually a
            // browser.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://website.example"));
            startActivity(intent);
        }
        else if (item.getItemId() == R.id.usageSummary)
        {
            Intent intent = new Intent(activity, UsageDashboardActivity.class);
            intent.putExtra("username", username);
            intent.putExtra("role", role.toString());
            startActivity(intent);
        }
        else if (item.getItemId() == R.id.upgradeStorage)
        {
            // The subscription manager is built with the username and tier name. It then serves as
            // both the purchase listener and the connection-state listener of a new billing
            // client, and the client is stored on the manager before startConnection is called.
            SubscriptionManager subscriptionManager = new SubscriptionManager(this, username, role.toString());
            if (this == null)
                throw new IllegalArgumentException("Please provide a valid Context.");

            // Billing client bound to the subscription manager, then connected
            com.android.billingclient.api.BillingClient billingClient = com.android.billingclient.api.BillingClient.newBuilder(this).setListener(subscriptionManager).enablePendingPurchases().build();
            subscriptionManager.billingClient = billingClient;
            billingClient.startConnection(subscriptionManager);
        }

        return true;
    }

    /**
     * On every resume the screen returns to the account summary panel, then this method completes
     * any Dropbox or Box sign-in that has just come back to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        findViewById(R.id.accountSummary).setVisibility(View.VISIBLE);
        findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
        findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
        findViewById(R.id.addFilter).setVisibility(View.INVISIBLE);
        findViewById(R.id.updateFilter).setVisibility(View.INVISIBLE);
        findViewById(R.id.updateFilters).setVisibility(View.INVISIBLE);

        // The Dropbox SDK returns the token from its last sign-in. The post runs only when
        // startDropboxAuth has set dropboxAuthSuccessBusiness to false in this instance.
        String dropboxToken = Auth.getOAuth2Token();
        if (dropboxToken != null && !dropboxAuthSuccessBusiness) {
            JSONObject postParams = new JSONObject();

            try {
                postParams.put("username", username);
                postParams.put("accessToken", dropboxToken);
            } catch (JSONException e) {
                Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
            }

            postDropboxAccount(postParams);

            // The relaunch carries the user and tier with both Dropbox flags set to true.
            // loadSettings in the new instance therefore reads dropboxAuthSuccessBusiness as true
            // and skips this branch.
            Intent refresh = new Intent(activity, activity.getClass());
            refresh.putExtra("dropboxAuthSuccess", true);
            refresh.putExtra("dropboxAuthSuccessBusiness", true);
            refresh.putExtra("username", username);
            refresh.putExtra("role", role.toString());
            startActivity(refresh);
            finish(); // else this instance, resumed again, would post the same token once more
        }

        // The session must have auth info and both tokens. Until the user completes the Box
        // sign-in the session is kept, and the check runs again on each resume.
        if (boxSession != null) {
            BoxAuthentication.BoxAuthenticationInfo authenticationInfo = boxSession.getAuthInfo();
            if (authenticationInfo != null) {
                String boxAccessToken = authenticationInfo.accessToken();
                String boxRefreshToken = authenticationInfo.refreshToken();

                if (boxAccessToken != null && boxRefreshToken != null) {
                    // Cleared before the post so that a later resume cannot send the same tokens a
                    // second time.
                    boxSession = null;
                    String postUrl = getString(DashboardActivityArrangify.this.boxBusiness ? R.string.box_business_service_url : R.string.box_service_url);
                    JSONObject postParams = new JSONObject();

                    try {
                        postParams.put("accessToken", boxAccessToken);
                        postParams.put("refreshToken", boxRefreshToken);
                        // accountName and reauthenticate are inherited fields. The Google,
                        // OneDrive and Dropbox business posts send the same two fields.
                        postParams.put("accountName", accountName);
                        postParams.put("reauthenticate", reauthenticate);
                    } catch (JSONException e) {
                        Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
                    }

                    showProgress();

                    // Success goes to AddBoxAccountResponseListener and failure to
                    // GenericErrorResetListener, both bound to this activity.
                    Request request = new DashboardJsonRequest(this,
                            Request.Method.POST,
                            postUrl,
                            postParams,
                            new AddBoxAccountResponseListener(this),
                            new GenericErrorResetListener(this));
                    request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(request);
                }
            }
        }
    }
    /**
     * Handles the web-view results of the two business flows. 9003 needs RESULT_OK. 9004 restarts
     * the Dropbox sign-in on result code 9005, continues on RESULT_OK and returns silently
     * otherwise. A returned URL with no code parameter breaks out of the switch to the generic
     * error toast. Any other request code, including 9001 and 9002 started in this class, gets
     * only the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        String code = null;

        switch (requestCode)
        {
            case 9003:
                if (resultCode != RESULT_OK)
                    return;

                String url = data.getData().toString();
                Log.v("onedrivebusiness", "got auth code");

                // Takes the query after the first "?" and splits it on "&"; the first parameter
                // whose text begins with "code" gives the value after its first "=". For example,
                // "...callback?state=x&code=abc" gives the parameters "state=x" and "code=abc", so
                // code becomes "abc".
                String params[] = url.split("\\?")[1].split("&");

                for (String param : params) {
                    if (param.startsWith("code")) {
                        code = param.split("=")[1];
                        break;
                    }
                }

                if (code != null) {
                    String postUrl = this.getString(R.string.onedrive_business_service_url);
                    JSONObject postParams = new JSONObject();

                    try {
                        postParams.put("username", username);
                        postParams.put("accountName", accountName);
                        postParams.put("authCode", code);
                        postParams.put("reauthenticate", reauthenticate);
                    }
                    catch (JSONException e) {
                        Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
                    }

                    showProgress();

                    Request request = new DashboardJsonRequest(this,
                            Request.Method.POST,
                            postUrl,
                            postParams,
                            new OneDriveAccountResponseListener(this),
                            new GenericErrorToastListener(this));
                    request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(request);

                    // Returning here skips the error toast; reaching the break below means that no
                    // code parameter was found.
                    return;
                }

                break;
            case 9004:
                if (resultCode != 9005) {
                    if (resultCode == RESULT_OK) {
                        code = null;
                        url = data.getData().toString();
                        Log.v("dropboxbusiness", "got auth code");

                        // Parses the query the same way as the 9003 branch: the first parameter
                        // beginning with "code" supplies the auth code.
                        params = url.split("\\?")[1].split("&");

                        for (String param : params) {
                            if (param.startsWith("code")) {
                                code = param.split("=")[1];
                                break;
                            }
                        }

                        if (code != null) {
                            String postUrl = getString(R.string.dropbox_business_service_url);
                            JSONObject postParams = new JSONObject();

                            try {
                                // Unlike the OneDrive business post, this body carries no
                                // username, only the code, accountName and reauthenticate.
                                postParams.put("authCode", code);
                                postParams.put("accountName", accountName);
                                postParams.put("reauthenticate", reauthenticate);
                            }
                            catch (JSONException e) {
                                Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
                            }

                            showProgress();

                            Request request = new DashboardJsonRequest(this,
                                    Request.Method.POST,
                                    postUrl,
                                    postParams,
                                    new AddDropboxAccountResponseListener(this), new GenericErrorToastListener(this));
                            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            requestQueue.add(request);

                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    startDropboxAuth();
                    return;
                }

                break;
            default:
                return;
        }

        // Reached only through a break, that is, when a 9003 or 9004 result returned a URL without
        // a code.
        Toast.makeText(activity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Clears cookies and the login, language and user preference files. It then opens the main
     * activity with an extra asking it to show the login message.
     */
    @Override
    public void logout() {
        clearCookies();
        getSharedPreferences(getString(R.string.login_pref_name), MODE_PRIVATE).edit().clear().apply();
        getSharedPreferences(getString(R.string.lang_pref_name), MODE_PRIVATE).edit().clear().apply();
        getSharedPreferences(getString(R.string.user_pref_name), MODE_PRIVATE).edit().clear().apply();

        Intent intent = new Intent(this, MainActivityArrangify.class);
        intent.putExtra(getString(R.string.display_login_message), getString(R.string.display_login));
        startActivity(intent);
    }

    /**
     * Pauses for two seconds, then posts getAllAccounts for the user and rebuilds the account list
     * and the combined-drive buttons from the reply.
     */
    @Override
    public void loadAllAccounts()
    {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Log.v("DashboardActivityBiz", e.getMessage());
        }


        String url = this.getString(R.string.dashboard_service_url);
        JSONObject postParams = new JSONObject();

        try {
            postParams.put("action", "getAllAccounts");
            postParams.put("username", username);
        }
        catch (JSONException e) {
            Log.v("DashboardActivityBiz", e.getMessage());
        }

        showProgress();

        Request request = new JsonObjectRequest(Request.Method.POST, url, postParams, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject json)
            {
                try
                {
                    try {
                        if (json.getBoolean("success")) {
                            // The list is cleared only on a successful reply, so a failed reply
                            // leaves the previous entries in place.
                            accounts.clear();

                            JSONArray array = json.getJSONArray("data");
                            JSONObject account;

                            int gdriveCount = 0;
                            int onedriveCount = 0;
                            int dropboxCount = 0;
                            int boxCount = 0;
                            int s3Count = 0;
                            int count = 0;
                            for (int i = 0; i < array.length(); i++) {
                                account = (JSONObject) array.get(i);

                                // Entries of type "query" are left out. "expiredAccount" entries
                                // are added marked selected, which getAccountEmails uses to skip
                                // them. "account" entries are added unselected and counted.
                                if (!account.getString("type").equals("query")) {
                                    NamedEntry newEntry = new NamedEntry();
                                    newEntry.setName(account.getString("email"));
                                    String group = account.getString("provider");
                                    newEntry.setGroup(group);
                                    if (account.getString("type").equals("expiredAccount"))
                                        newEntry.setSelected(true);
                                    else if (account.getString("type").equals("account")) {
                                        newEntry.setSelected(false);

                                        // Each counter pairs a personal key with its business key.
                                        // For example, one "gdrive" account and one "gsuite"
                                        // account give gdriveCount 2.
                                        switch(group) {
                                            case "gdrive":
                                            case "gsuite":
                                                gdriveCount++;
                                                break;

                                            case "onedrive":
                                            case "onedrivebusiness":
                                                onedriveCount++;
                                                break;

                                            case "dropbox":
                                            case "dropboxbusiness":
                                                dropboxCount++;
                                                break;

                                            case "box":
                                            case "boxbusiness":
                                                boxCount++;
                                                break;

                                            case "s3drive":
                                                s3Count++;
                                                break;
                                        }

                                        count++;
                                    }

                                    accounts.add(newEntry);
                                }
                            }

                            // A combined button becomes active, at full opacity and with a
                            // listener, only when its provider has more than one live account.
                            // Otherwise it is dimmed to half opacity and its listener is removed.
                            // Expired accounts are not counted.
                            if (gdriveCount > 1) {
                                findViewById(R.id.allGdrive).setAlpha(1.0f);
                                findViewById(R.id.allGdrive).setOnClickListener(new AllGoogleDriveClickListener(DashboardActivityArrangify.this));
                            } else {
                                findViewById(R.id.allGdrive).setAlpha(0.5f);
                                findViewById(R.id.allGdrive).setOnClickListener(null);
                            }

                            if (onedriveCount > 1) {
                                findViewById(R.id.allOnedrive).setAlpha(1.0f);
                                findViewById(R.id.allOnedrive).setOnClickListener(new AllOneDriveClickListener(DashboardActivityArrangify.this));
                            } else {
                                findViewById(R.id.allOnedrive).setAlpha(0.5f);
                                findViewById(R.id.allOnedrive).setOnClickListener(null);
                            }

                            if (dropboxCount > 1) {
                                findViewById(R.id.allDropbox).setAlpha(1.0f);
                                findViewById(R.id.allDropbox).setOnClickListener(new DropboxFilesClickListener(DashboardActivityArrangify.this));
                            } else {
                                findViewById(R.id.allDropbox).setAlpha(0.5f);
                                findViewById(R.id.allDropbox).setOnClickListener(null);
                            }

                            if (boxCount > 1) {
                                findViewById(R.id.allBox).setAlpha(1.0f);
                                findViewById(R.id.allBox).setOnClickListener(new BoxFilesClickListener(DashboardActivityArrangify.this));
                            } else {
                                findViewById(R.id.allBox).setAlpha(0.5f);
                                findViewById(R.id.allBox).setOnClickListener(null);
                            }

                            if (s3Count > 1) {
                                findViewById(R.id.allS3drive).setAlpha(1.0f);
                                findViewById(R.id.allS3drive).setOnClickListener(new S3DriveFilesClickListener(DashboardActivityArrangify.this));
                            }

                            // count covers every live account, including providers outside the
                            // five groups. For example, one Dropbox and one Box account give count
                            // 2 and enable the all-drives button.
                            if (count > 1) {
                                findViewById(R.id.allDrives).setAlpha(1.0f);
                                findViewById(R.id.allDrives).setOnClickListener(new DrivesFilesClickListener(DashboardActivityArrangify.this));
                            } else {
                                findViewById(R.id.allDrives).setAlpha(0.5f);
                                findViewById(R.id.allDrives).setOnClickListener(null);
                            }

                            ListView listView = activity.findViewById(R.id.accountsListView);
                            // Builds a new adapter over the shared accounts list. The add-account
                            // listeners later call notifyDataSetChanged on the current adapter
                            // instead of building a new one.
                            adapter = new ArrangifyIconAdapter(activity, DashboardActivityArrangify.this.accounts, username, role.toString());
                            listView.setAdapter(adapter);
                        } else {
                            // A reply with success false and the error "Session Expired" triggers
                            // a login with saved credentials; any other error text is ignored.
                            if (json.getString("error").equals("Session Expired"))
                                loginWithSavedCredentials();
                        }
                    }
                    catch (JSONException e) { Log.v("DashboardActivityBiz", e.getMessage()); }
                }
                catch (Throwable th)
                {
                    Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                    StringWriter errors = new StringWriter();
                    th.printStackTrace(new PrintWriter(errors));

                    String stackTrace = errors.toString();
                    reportCrash("populateAccountsList", stackTrace);
                }
                finally { hideProgress(); }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();

                // The nested if-else binds as the indentation shows. A connection error tries a
                // saved-credentials login when the network is up, or reports that there is no
                // internet. Any other error reports that the drive list could not be fetched.
                if (error instanceof com.android.volley.NoConnectionError)
                    if (isNetworkAvailable())
                        loginWithSavedCredentials();
                    else
                        Toast.makeText(activity, getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(activity, getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Sends the same getDetails POST as loadPreferences, but with PreferencesResponseListener and
     * a toast error listener. onCreate calls both methods, so this request goes out twice at
     * startup.
     */
    @Override
    public void loadAccountDetails()
    {
        String url = this.getString(R.string.update_preferences_url);
        JSONObject postParams = new JSONObject();

        try {
            postParams.put("action", "getDetails");
            postParams.put("username", username);
        }
        catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }

        showProgress();

        Request request = new JsonObjectRequest(Request.Method.POST, url, postParams,
                new PreferencesResponseListener(DashboardActivityArrangify.this),
                new UpdatePreferencesErrorToastListener(DashboardActivityArrangify.this)
        );
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Sends the Google server auth code to the G Suite or Google Drive service URL, chosen by
     * isGSuite, together with the inherited accountName and reauthenticate fields.
     */
    @Override
    public void addGoogleDriveAccount(String code, boolean isGSuite)
    {
        String postUrl = getString(isGSuite ? R.string.gsuite_service_url : R.string.gdrive_service_url);
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("username", username);
            postParams.put("accountName", accountName);
            postParams.put("authCode", code);
            postParams.put("reauthenticate", reauthenticate);
        }
        catch (JSONException e) {
            Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
        }

        showProgress();

        Request request = new JsonObjectRequest(Request.Method.POST, postUrl, postParams, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject json)
            {
                try
                {
                    JSONObject result = null;
                    boolean success = false;
                    String displayName = null;

                    try
                    {
                        // success comes from the text of result.success parsed by
                        // Boolean.parseBoolean, so only "true", in any case, counts. Any JSON
                        // error leaves success false, and the reply is only logged.
                        result = (JSONObject) json.get("result");
                        success = Boolean.parseBoolean(result.getString("success"));
                        displayName = result.getString("displayName");
                    }
                    catch (JSONException e)
                    {
                        Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                    }

                    if (success) {
                        // On a re-authentication the display name goes to deselectAccount and no
                        // entry is added. Otherwise a new unselected entry is appended, grouped as
                        // "gsuite" or "gdrive".
                        if (reauthenticate) {
                            deselectAccount(displayName);
                        } else {
                            NamedEntry newEntry = new NamedEntry();
                            newEntry.setName(displayName);
                            newEntry.setGroup(isGSuite ? "gsuite" : "gdrive");
                            newEntry.setSelected(false);

                            accounts.add(newEntry);
                        }

                        ListView listView = activity.findViewById(R.id.accountsListView);
                        ArrayAdapter<String> adapter = (ArrayAdapter<String>)listView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();

                        hideAddAccountContainer();
                    }
                    else
                        Log.v("DashboardActivity", "Add gdrive account unsuccessful, json is " + result);

                    // reauthenticate is reset after every server reply, successful or not, but not
                    // when the request fails with a network error.
                    if (reauthenticate)
                        reauthenticate = false;
                }
                catch (Throwable th)
                {
                    Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                    StringWriter errors = new StringWriter();
                    th.printStackTrace(new PrintWriter(errors));

                    String stackTrace = errors.toString();
                    reportCrash("addGDriveAccount", stackTrace);
                }
                finally { hideProgress(); }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("DashboardActivity", "Error occurred");
                Toast.makeText(activity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                // This failure path also clears cookies; the OneDrive failure path does not.
                clearCookies();
                hideProgress();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Requested-With", "android-sdk");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * getResult with ApiException.class rethrows a failed sign-in as that exception, which is then
     * logged. A null account sends nothing.
     */
    @Override
    public void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask, boolean isGSuite) {
        try {
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            if (acct != null) {
                String serverAuthCode = acct.getServerAuthCode();
                addGoogleDriveAccount(serverAuthCode, isGSuite);
            }
        } catch (ApiException e) {
            Log.v(activity.getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Asks for the full Drive scope and a server auth code for the decoded client id; the true
     * flag asks for a code that can also be exchanged for a refresh token. Signing out first
     * clears any account the client has cached, so the next sign-in asks for an account. The
     * result comes back with request code 9001.
     */
    @Override
    public void signInGoogleDrive() {
        String clientId = new String(Base64.decode(getString(R.string.gdrive_client_id).getBytes(), Base64.DEFAULT));
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                .requestServerAuthCode(clientId, true)
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        googleSignInClient.signOut();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 9001);

        GoogleSignIn.getSignedInAccountFromIntent(signInIntent);
    }

    /**
     * Runs the superclass settings, then sets dropboxAuthSuccess to true and reads the business
     * Dropbox flag from the intent. For TITANIUM it also sets up the Box and business buttons.
     */
    @Override
    public void loadSettings() {
        super.loadSettings();
        dropboxAuthSuccess = true;
        dropboxAuthSuccessBusiness = getIntent().getBooleanExtra("dropboxAuthSuccessBusiness", true);

        // boxFabLayout, boxFabLabelLayout and businessIconsLayout are assigned only in this
        // branch; showAddPanel shows them for the same tier only.
        if (role == AccountTier.TITANIUM) {
            this.businessIconsLayout = findViewById(R.id.businessIcons);
            this.businessIconsLayout.setVisibility(View.VISIBLE);

            boxFabLayout = (LinearLayout) findViewById(R.id.layoutFabBox);
            boxFabLabelLayout = (LinearLayout) findViewById(R.id.layoutFabBoxLabel);

            // As with the personal buttons, each layout's first child is its button, and the casts
            // rely on that.
            FloatingActionButton fabBox = (FloatingActionButton) boxFabLayout.getChildAt(0);

            fabBox.setOnClickListener(new BoxAccountClickListener(this));

            // The combined Box button is made visible only for this tier; loadAllAccounts decides
            // whether it is active.
            findViewById(R.id.allBox).setVisibility(View.VISIBLE);

            LinearLayout gdriveAccountLayout = (LinearLayout) findViewById(R.id.layoutFabGDriveBusiness);
            LinearLayout onedriveAccountLayout = (LinearLayout) findViewById(R.id.layoutFabOneDriveBusiness);
            LinearLayout dropboxAccountLayout = (LinearLayout) findViewById(R.id.layoutFabDropboxBusiness);
            LinearLayout boxAccountBusinessLayout = (LinearLayout) findViewById(R.id.layoutFabBoxBusiness);

            FloatingActionButton fabGSuite = (FloatingActionButton) gdriveAccountLayout.getChildAt(0);
            FloatingActionButton fabOneDriveBusiness = (FloatingActionButton) onedriveAccountLayout.getChildAt(0);
            FloatingActionButton fabDropboxBusiness = (FloatingActionButton) dropboxAccountLayout.getChildAt(0);
            FloatingActionButton fabBoxBusiness = (FloatingActionButton) boxAccountBusinessLayout.getChildAt(0);

            fabGSuite.setOnClickListener(new GSuiteClickListener(this));
            fabOneDriveBusiness.setOnClickListener(new OneDriveBusinessAccountClickListener(this));
            fabDropboxBusiness.setOnClickListener(new DropboxBusinessAddClickListener(this));
            fabBoxBusiness.setOnClickListener(new BoxBusinessClickListener(this));
        }
    }

    /**
     * Switches from the filter list to the update-filter panel and asks the server for one filter,
     * sending the given id as row_id. loadFilters stores that same row_id in FilterItem.id.
     * PopulateFiltersResponseListener handles the reply.
     */
    public void updateFilter(int id) {
        findViewById(R.id.addFilter).setVisibility(View.INVISIBLE);
        findViewById(R.id.updateFilter).setVisibility(View.VISIBLE);
        findViewById(R.id.updateFilters).setVisibility(View.INVISIBLE);

        String url = this.getString(R.string.update_filters_url);
        JSONObject postParams = new JSONObject();

        try {
            postParams.put("action", "updateFilter");
            postParams.put("username", username);
            postParams.put("row_id", id);
        }
        catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }

        showProgress();

        Request request = new JsonObjectRequest(Request.Method.POST, url, postParams,
                new PopulateFiltersResponseListener(DashboardActivityArrangify.this),
                new UpdateFiltersErrorListener(DashboardActivityArrangify.this)
        );
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * For the TITANIUM tier also shows the three box and business layouts that loadSettings
     * assigned for that tier.
     */
    @Override
    public void showAddPanel()
    {
        super.showAddPanel();
        if (role != AccountTier.TITANIUM) return; // the Box and business layouts are set up for TITANIUM only

        this.boxFabLayout.setVisibility(View.VISIBLE);
        this.boxFabLabelLayout.setVisibility(View.VISIBLE);
        this.businessIconsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only defers to the superclass; onFabClick calls the superclass version directly.
     */
    @Override
    public void hideAddPanel() {
        super.hideAddPanel();
    }

    /**
     * Posts getFilter for the user and rebuilds the filter list from result.filter_array.
     */
    public void loadFilters() {
        String url = this.getString(R.string.update_filters_url);
        JSONObject postParams = new JSONObject();

        try {
            postParams.put("action", "getFilter");
            postParams.put("username", username);
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }

        showProgress();

        Request request = new JsonObjectRequest(Request.Method.POST, url, postParams, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject json)
            {
                try
                {
                    JSONObject jsonResult = null;
                    boolean success = false;
                    JSONArray filters = null;

                    try
                    {
                        jsonResult = (JSONObject) json.get("result");
                        success = Boolean.parseBoolean(jsonResult.getString("success"));

                        // The list is replaced only when success is true and the array is present.
                        // An empty array gives an empty list, and any other reply keeps the
                        // current list.
                        if (success && jsonResult.has("filter_array"))
                        {
                            filters = jsonResult.getJSONArray("filter_array");
                            ArrayList<FilterItem> filterArray = new ArrayList<FilterItem>();

                            if (filters != null && filters.length() > 0) {
                                for (int i = 0; i < filters.length(); i++)
                                {
                                    FilterItem filterItem = new FilterItem();
                                    JSONObject filterAttrib = filters.getJSONObject(i);

                                    // A missing field falls back to a default: row_id and id
                                    // become -1 and filter_name becomes "". For example,
                                    // {"row_id":7,"filter_name":"Photos"} yields id 7, type -1 and
                                    // label "Photos".
                                    int rowId = -1;
                                    if (filterAttrib.has("row_id"))
                                        rowId = filterAttrib.getInt("row_id");

                                    int id = -1;
                                    if (filterAttrib.has("id"))
                                        id = filterAttrib.getInt("id");

                                    String name = "";
                                    if (filterAttrib.has("filter_name"))
                                        name = filterAttrib.getString("filter_name");

                                    // The server's row_id becomes the item's id and the server's
                                    // id becomes its type.
                                    filterItem.id = rowId;
                                    filterItem.type = id;
                                    filterItem.label = name;

                                    filterArray.add(filterItem);
                                }
                            }

                            ListView listView = activity.findViewById(R.id.filterListView);
                            filterAdapter = new FilterListAdapter(activity, filterArray, username);
                            listView.setAdapter(filterAdapter);
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                    }
                }
                catch (Throwable th)
                {
                    Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                    StringWriter errors = new StringWriter();
                    th.printStackTrace(new PrintWriter(errors));

                    String stackTrace = errors.toString();
                    reportCrash("populateFilters", stackTrace);
                }
                finally { hideProgress(); }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On failure a toast is shown and the current filter list stays as it is.
                Toast.makeText(activity, getString(R.string.update_filters_error_message), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Reads eight preference inputs, checks them in screen order, and posts them only when every
     * check passes. The first failing field gets its error and the method returns without sending.
     * Fields checked before it have their errors cleared, while fields after it keep any error
     * shown earlier.
     */
    @Override
    public void savePreferences() {
        String url = this.getString(R.string.update_preferences_url);
        JSONObject postParams = new JSONObject();

        try
        {
            Spinner formatSpinner = (Spinner)this.findViewById(R.id.EditDateFormat);
            TextView compressExtension = findViewById(R.id.EditCompressExtension);
            TextView encryptExtension = findViewById(R.id.EditEncryptExtension);
            Spinner fileSpinner = (Spinner)this.findViewById(R.id.EditOverwriteFile);
            Spinner themeSpinner = (Spinner)this.findViewById(R.id.EditDarkTheme);
            Spinner sharedDriveSpinner = (Spinner)this.findViewById(R.id.EditSharedDrives);
            Spinner smartViewSpinner = (Spinner)this.findViewById(R.id.EditSmartView);
            Spinner customViewSpinner = (Spinner)this.findViewById(R.id.EditCustomView);

            String format = formatSpinner.getSelectedItem().toString();
            String fileExtension = compressExtension.getText().toString();
            String encryptFileExtension = encryptExtension.getText().toString();
            String overwriteFile = fileSpinner.getSelectedItem().toString();
            String darkTheme = themeSpinner.getSelectedItem().toString();
            String sharedDrivesView = sharedDriveSpinner.getSelectedItem().toString();
            String smartEnabled = smartViewSpinner.getSelectedItem().toString();
            String customEnable = customViewSpinner.getSelectedItem().toString();

            TextInputLayout layout = (TextInputLayout)this.findViewById(R.id.TextInputLayout_editDateFormat);
            // Emptiness is checked on the trimmed text, but the untrimmed text is what gets sent.
            // For example, " zip " passes and is posted as " zip ".
            if (TextUtils.isEmpty(format.trim())) {
                layout.setError(this.getString(R.string.invalid_date_format));
                return;
            }
            else
                layout.setError(null);

            layout = findViewById(R.id.TextInputLayout_editCompressExtension);
            if (TextUtils.isEmpty(fileExtension.trim())) {
                layout.setError(DashboardActivityArrangify.this.getString(R.string.invalid_compress_extension));
                return;
            }
            else
                layout.setError(null);

            layout = findViewById(R.id.TextInputLayout_editEncryptExtension);
            if (TextUtils.isEmpty(encryptFileExtension.trim())) {
                layout.setError(DashboardActivityArrangify.this.getString(R.string.invalid_encrypt_extension));
                return;
            }
            else
                layout.setError(null);

            layout = (TextInputLayout)this.findViewById(R.id.TextInputLayout_editOverwriteFile);
            // Each of these spinners must show exactly "true" or "false"; any other label,
            // including one in a different case, fails the check.
            if (!"true".equals(overwriteFile) && !"false".equals(overwriteFile)) {
                layout.setError(this.getString(R.string.invalid_overwrite_file));
                return;
            }
            else
                layout.setError(null);

            layout = (TextInputLayout)this.findViewById(R.id.TextInputLayout_editDarkTheme);
            if (!"true".equals(darkTheme) && !"false".equals(darkTheme)) {
                layout.setError(this.getString(R.string.invalid_dark_theme));
                return;
            }
            else
                layout.setError(null);

            layout = (TextInputLayout)this.findViewById(R.id.TextInputLayout_editSharedDrives);
            if (!"true".equals(sharedDrivesView) && !"false".equals(sharedDrivesView)) {
                layout.setError(this.getString(R.string.invalid_dark_theme));
                return;
            }
            else
                layout.setError(null);

            layout = (TextInputLayout)this.findViewById(R.id.TextInputLayout_editSmartView);
            if (!"true".equals(smartEnabled) && !"false".equals(smartEnabled)) {
                layout.setError(this.getString(R.string.invalid_smart_view));
                return;
            }
            else
                layout.setError(null);

            layout = (TextInputLayout)this.findViewById(R.id.TextInputLayout_editCustomView);
            if (!"true".equals(customEnable) && !"false".equals(customEnable)) {
                layout.setError(this.getString(R.string.invalid_custom_view));
                return;
            }
            else
                layout.setError(null);

            postParams.put("username", username);
            postParams.put("date_format", format);
            postParams.put("compress_extension", fileExtension);
            postParams.put("encrypt_extension", encryptFileExtension);
            postParams.put("overwrite_file", overwriteFile);
            postParams.put("dark_theme", darkTheme);
            postParams.put("shared_drives", sharedDrivesView);
            postParams.put("smart_view", smartEnabled);
            postParams.put("custom_view", customEnable);

            showProgress();

            // The response listener receives the same eight values that were posted, along with
            // this activity.
            Request request = new JsonObjectRequest(Request.Method.POST, url, postParams,
                    new UpdatePreferencesResponseListener(
                            DashboardActivityArrangify.this,
                            darkTheme,
                            format,
                            fileExtension,
                            encryptFileExtension,
                            overwriteFile,
                            sharedDrivesView,
                            smartEnabled,
                            customEnable),
                    new UpdatePreferencesErrorViewListener(DashboardActivityArrangify.this)
            );
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
        catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }
    }

    /**
     * Returns the names of unselected accounts in list order. loadAllAccounts marks expired
     * accounts as selected, so they are left out; an empty list gives an empty result.
     */
    public final List<String> getAccountEmails()
    {
        List<String> accountList = new ArrayList<String>();
        for (NamedEntry entry : this.accounts)
        {
            if (!entry.isSelected())
                accountList.add(entry.getName());
        }

        return accountList;
    }

    /**
     * Opens the OneDrive sign-in page in the web view with the decoded client id. The result uses
     * request code 9002, which this class's onActivityResult passes only to the superclass.
     */
    @Override
    public void startOneDriveAuth() {
        String clientId = new String(Base64.decode(getString(R.string.onedrive_client_id).getBytes(), Base64.DEFAULT));
        Intent loadWebView = new Intent(activity, DashboardWebView.class);
        loadWebView.putExtra("url", String.format(this.getString(R.string.onedrive_request), clientId));
        startActivityForResult(loadWebView, 9002);
    }

    /**
     * Asks for confirmation before a filter is deleted. Remove passes the hint and list position
     * to DeleteFilterClickListener, and Cancel uses a listener that does nothing.
     */
    public void confirmDeleteFilter(String hint, int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
        builder.setTitle(R.string.remove_filter);
        builder.setMessage(R.string.delete_filter_confirmation);

        builder.setNegativeButton(R.string.cancel, new NoOpDialogClickListener(DashboardActivityArrangify.this));
        builder.setPositiveButton(R.string.remove, new DeleteFilterClickListener(DashboardActivityArrangify.this, hint, position));

        builder.create().show();
    }

    /**
     * Posts a OneDrive auth code with the inherited accountName and reauthenticate fields. The
     * reply is handled like the Google one, except that new entries are always grouped as
     * "onedrive".
     */
    @Override
    public void sendOneDriveAuthCode(String authCode) {
        String postUrl = activity.getString(R.string.onedrive_service_url);
        JSONObject postParams = new JSONObject();

        try {
            postParams.put("username", username);
            postParams.put("accountName", accountName);
            postParams.put("authCode", authCode);
            postParams.put("reauthenticate", reauthenticate);
        }
        catch (JSONException e) {
            Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
        }

        showProgress();

        Request request = new JsonObjectRequest(Request.Method.POST, postUrl, postParams, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject json)
            {
                try
                {
                    JSONObject result = null;
                    boolean success = false;
                    String displayName = null;

                    try
                    {
                        result = (JSONObject) json.get("result");
                        success = Boolean.parseBoolean(result.getString("success"));
                        displayName = result.getString("displayName");
                    }
                    catch (JSONException e)
                    {
                        Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                    }

                    // On a re-authentication the display name goes to deselectAccount; otherwise a
                    // new unselected entry is appended to the shared list.
                    if (success)
                    {
                        if (reauthenticate) {
                            deselectAccount(displayName);
                        } else {
                            NamedEntry newEntry = new NamedEntry();
                            newEntry.setName(displayName);
                            newEntry.setGroup("onedrive");
                            newEntry.setSelected(false);

                            accounts.add(newEntry);
                        }

                        ListView listView = activity.findViewById(R.id.accountsListView);
                        ArrayAdapter<String> adapter = (ArrayAdapter<String>)listView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();

                        hideAddAccountContainer();
                    }
                    else
                        Log.v("DashboardActivity", "Add one drive account unsuccessful, json is " + result);

                    // Reset after every server reply; a network error leaves reauthenticate
                    // unchanged.
                    if (reauthenticate)
                        reauthenticate = false;
                }
                catch (Throwable th)
                {
                    Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                    StringWriter errors = new StringWriter();
                    th.printStackTrace(new PrintWriter(errors));

                    String stackTrace = errors.toString();
                    reportCrash("addOnedriveAccount", stackTrace);
                }
                finally { hideProgress(); }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("DashboardActivity", "Error occurred");
                Toast.makeText(activity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Requested-With", "android-sdk");
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Builds a Box session from the decoded client id, the decoded client secret and the redirect
     * URL resource, with a null user id, and starts authentication. The listener only logs
     * failures; onResume collects the tokens when the user returns to this screen.
     */
    public final void startBoxAuth() {
        String clientId = new String(Base64.decode(getString(R.string.box_client_id).getBytes(), Base64.DEFAULT));
        String clientSecret = new String(Base64.decode(getString(R.string.box_client_secret).getBytes(), Base64.DEFAULT));
        String redirectUrl = getString(R.string.box_redirect_url);
        boxSession = new BoxSession(activity, null, clientId, clientSecret, redirectUrl);
        boxSession.setSessionAuthListener(new BoxAuthentication.AuthListener() {
            @Override
            public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
                Log.v("BoxAuth", "Authentication unsuccessful");
            }

            @Override
            public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) { }
            @Override
            public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) { }
        });

        boxSession.authenticate(activity);
    }

    /**
     * Clears the business flag before starting, so that the next onResume posts the token this
     * sign-in produces. The client id is stored Base64-encoded and decoded here.
     */
    public void startDropboxAuth() {
        this.dropboxAuthSuccessBusiness = false;
        String clientId = new String(Base64.decode(getString(R.string.dropbox_arrangify_client_id).getBytes(), Base64.DEFAULT));
        Auth.startOAuth2Authentication(activity, clientId);
    }

    /**
     * Toggles the add-account panel based on the inherited addPanelVisible flag.
     */
    public void onFabClick(View view) {
        if (DashboardActivityArrangify.this.addPanelVisible)
            super.hideAddPanel();
        else
            showAddPanel();
    }

    /**
     * Overrides the base dashboard's choice of file manager activity with this app's class.
     */
    @Override
    public Class getFileManagerClass() {
        return FileManagerActivityArrangify.class;
    }

    /**
     * Only returns the screen to the account summary panel and does not call the superclass, so
     * this method never closes the activity.
     */
    @Override
    public void onBackPressed() {
        findViewById(R.id.accountSummary).setVisibility(View.VISIBLE);
        findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
        findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
        findViewById(R.id.addFilter).setVisibility(View.INVISIBLE);
        findViewById(R.id.updateFilter).setVisibility(View.INVISIBLE);
        findViewById(R.id.updateFilters).setVisibility(View.INVISIBLE);
    }

    /**
     * BACK resets the panels, checking each view for null, and then applies a two-press exit. All
     * other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.accountSummary) != null)
                findViewById(R.id.accountSummary).setVisibility(View.VISIBLE);
            if (findViewById(R.id.updateSettings) != null)
                findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
            if (findViewById(R.id.updatePreferences) != null)
                findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
            if (findViewById(R.id.addFilter) != null)
                findViewById(R.id.addFilter).setVisibility(View.INVISIBLE);
            if (findViewById(R.id.updateFilter) != null)
                findViewById(R.id.updateFilter).setVisibility(View.INVISIBLE);
            if (findViewById(R.id.updateFilters) != null)
                findViewById(R.id.updateFilters).setVisibility(View.INVISIBLE);

            // A second BACK press within two seconds sends the user to the home screen
            if (exitPending && lastBackTime + 2000L > System.currentTimeMillis()) {
                exitPending = false;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            }

            // The first press arms the exit. For example, with a press at 10000 ms, a second press
            // at 11500 ms goes home because 12000 is greater than 11500, while a press at 12500 ms
            // counts as a new first press.
            exitPending = true;
            lastBackTime = System.currentTimeMillis();
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
