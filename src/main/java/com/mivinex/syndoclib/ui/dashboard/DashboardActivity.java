/*
 * Runs the signed-in user's dashboard screen. On creation it reads the user and tier from the
 * launching intent, wires the views to handler objects, and sends POST requests for preferences,
 * account settings, the linked storage accounts and a dashboard message. Each request built here
 * goes on one Volley queue with a 60-second timeout and one retry, and most success and error
 * listeners are given this activity so they can reach its public fields and methods. Linking a
 * storage account takes a route per provider: a direct POST, a Google sign-in result, a web view
 * that returns an authorization code, or a Dropbox OAuth flow that is finished in onResume. The
 * account list order, the sort arrows and the three panels that share the main area (summary,
 * settings, preferences) are switched here in response to clicks, menu items and the back key.
 */
package com.mivinex.syndoclib.ui.dashboard;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.Task;
import app.filemanager.adapter.AccountTier;
import app.filemanager.adapter.AccountsAdapter;
import app.filemanager.adapter.NamedEntry;
import app.account.LocaleActivity;
import app.account.pager.AccountPagerAdapter;
import app.dashboard.handlers.AccountsListResponseListener;
import app.dashboard.handlers.AccountsToggleClickListener;
import app.dashboard.handlers.SavePreferencesClickListener;
import app.dashboard.handlers.AddGDriveAccountCallback;
import app.dashboard.handlers.AddOneDriveAccountCallback;
import app.dashboard.handlers.AddS3AccountErrorCallback;
import app.dashboard.handlers.CookieRemovalCallback;
import app.dashboard.handlers.SortNameDescListener;
import app.dashboard.handlers.DashboardJsonRequest;
import app.dashboard.handlers.DashboardMessageResponseListener;
import app.dashboard.handlers.DriveListErrorListener;
import app.dashboard.handlers.DropboxAddResponseListener;
import app.dashboard.handlers.DropboxLinkListener;
import app.dashboard.handlers.ErrorDismissCallback;
import app.dashboard.handlers.GDriveAddClickListener;
import app.dashboard.handlers.GenericErrorCallback;
import app.dashboard.handlers.GenericErrorListener;
import app.dashboard.handlers.IgnoreDialogClickListener;
import app.dashboard.handlers.IgnoreErrorCallback;
import app.dashboard.handlers.IgnoreResponseCallback;
import app.dashboard.handlers.LogErrorCallback;
import app.dashboard.handlers.NoOpDialogClickListener;
import app.dashboard.handlers.OneDriveAddClickListener;
import app.dashboard.handlers.SortTypeDescListener;
import app.dashboard.handlers.PopulatePreferencesCallback;
import app.dashboard.handlers.PopulatePreferencesFormCallback;
import app.dashboard.handlers.SaveAccountSettingsClickListener;
import app.dashboard.handlers.ShowLoginOnErrorListener;
import app.dashboard.handlers.RemoveAccountDialogListener;
import app.dashboard.handlers.S3DriveAddResponseListener;
import app.dashboard.handlers.SessionCheckCallback;
import app.dashboard.handlers.SettingsResponseListener;
import app.dashboard.handlers.SortNameAscListener;
import app.dashboard.handlers.SortNameToggleListener;
import app.dashboard.handlers.SortTypeAscListener;
import app.dashboard.handlers.SortTypeToggleListener;
import app.dashboard.handlers.ShowAddPanelClickListener;
import app.dashboard.handlers.ToggleSectionClickListener;
import app.dashboard.handlers.AddUnixAccountCallback;
import app.dashboard.handlers.UpdatePreferencesErrorCallback;
import app.dashboard.handlers.UpdatePreferencesErrorToastCallback;
import app.dashboard.handlers.UpdatePreferencesResponseCallback;
import app.dashboard.handlers.UpdateSettingsCallback;
import app.dashboard.handlers.UpdateSettingsErrorCallback;
import app.dashboard.handlers.UpdateSettingsErrorListener;

import com.dropbox.core.android.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;
import com.mivinex.syndoclib.ui.main.MainWebview;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle overrides below call the LocaleActivity versions first (onCreate,
 * onActivityResult, onResume) or last (onStop).
 */
public class DashboardActivity extends LocaleActivity {
    /**
     * The sort, rename and deselect methods change this list in place. Because the reference is
     * final, any object holding it sees those changes without being handed a new list.
     */
    public final ArrayList<NamedEntry> accounts = new ArrayList<>();
    /**
     * Only read in onActivityResult, where it chooses between the two Google service URLs in
     * addGoogleDriveAccount. Nothing in this class assigns it, so it stays false unless set from
     * outside.
     */
    public boolean isGsuite;
    /**
     * Set to this by setActivity during onCreate. Dialog builders, the S3 form, intents and
     * requestQueue.cancelAll go through it, so they depend on onCreate having reached setActivity.
     */
    public Activity activity;
    /**
     * Created in onCreate before the first load call, because every request method here adds to
     * it.
     */
    public RequestQueue requestQueue;
    public Pattern emailPattern;
    /**
     * Taken from the "role" intent extra through AccountTier.fromName, and written back with
     * toString when onResume relaunches the activity after a Dropbox link.
     */
    public AccountTier role;
    /**
     * dropboxAuthSuccess is false only between connectDrive("dropbox") and the onResume that posts
     * the token. exitPending works with lastBackTime for the double-back exit. reauthenticate is
     * sent with Google and OneDrive codes and reset by showAddPanel. The two visible flags follow
     * the show and hide methods.
     */
    public boolean exitPending, dropboxAuthSuccess, reauthenticate = false, addAccountVisible, addPanelVisible, editingAccountName;
    /**
     * Time, in milliseconds since the epoch, of the back press that set exitPending. A second
     * press must come within 2000 ms of it.
     */
    public long lastBackTime;
    /**
     * username goes into nearly every request payload. accountName is sent with Google and
     * OneDrive authorization codes, and showAddPanel clears it to null for a fresh add.
     */
    public String username, accountName;
    /**
     * Stays null until something outside this class assigns it. Each sort method does nothing
     * while it is null, so sorting before the account list has loaded has no effect.
     */
    public AccountsAdapter adapter;
    /**
     * Toggles the provider icon panel. showAddPanel and hideAddPanel swap its icon between remove
     * and add, so it must be set before either runs.
     */
    public FloatingActionButton fab;
    /**
     * Overlay shown while a request is in flight. It is null until onCreate finds it, and
     * showProgress and hideProgress both check for that.
     */
    public FrameLayout progressBarHolder;

    /**
     * The whole setup sits in one try that catches Throwable. Any failure during creation,
     * including in the load calls, shows a crash toast and sends the stack trace through
     * reportCrash instead of ending the app.
     */
    @SuppressLint({"SourceLockedOrientationActivity", "SetTextI18n"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            emailPattern = Pattern.compile("^.+[@]{1}.+[\\.]{1}[^\\.]+$");

            // The default is true, so a launch without this extra counts as having no Dropbox link
            // pending, and onResume will not post a token.
            dropboxAuthSuccess = getIntent().getBooleanExtra("dropboxAuthSuccess", true);
            username = getIntent().getStringExtra("username");
            role = AccountTier.fromName(getIntent().getStringExtra("role"));

            // Must come before loadPreferences, which enqueues straight away.
            requestQueue = Volley.newRequestQueue(this);

            // Runs before setContentView, so progressBarHolder is still null and the null check in
            // showProgress skips the overlay for this one request.
            loadPreferences();

            setContentView(R.layout.activity_dashboard);

            setActivity();

            // Keeps the screen in portrait. ADJUST_PAN pans the window instead of resizing it when
            // the keyboard opens over the forms.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            Toolbar toolbar = findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);

            progressBarHolder = findViewById(R.id.progressBarHolder);
            // Hidden at start; each request method shows it again before enqueuing.
            progressBarHolder.setVisibility(View.GONE);

            TextView heading = findViewById(R.id.textViewWelcome);
            // If the localized welcome string's format does not accept one String argument, for
            // example because it uses %d, String.format throws and the English fallback is shown
            // instead.
            try {
                heading.setText(String.format(getString(R.string.welcome), username));
            } catch (Exception e) {
                heading.setText("Welcome, " + username);
            }

            TextView addDriveButton = findViewById(R.id.addNewDrive);
            addDriveButton.setOnClickListener(new ShowAddPanelClickListener(this));

            LinearLayout flGDrive = findViewById(R.id.layoutFabGDrive);
            LinearLayout flOneDrive = findViewById(R.id.layoutFabOneDrive);
            LinearLayout flDropbox = findViewById(R.id.layoutFabDropbox);
            LinearLayout flS3Drive = findViewById(R.id.layoutFabS3Drive);

            fab = findViewById(R.id.fab);
            fab.setOnClickListener(new ToggleSectionClickListener(this));

            // Each provider layout must keep its button as child 0. Otherwise these casts fail and
            // the catch below turns the failure into a crash report.
            FloatingActionButton fabGDrive = (FloatingActionButton) flGDrive.getChildAt(0);
            FloatingActionButton fabOneDrive = (FloatingActionButton) flOneDrive.getChildAt(0);
            FloatingActionButton fabDropbox = (FloatingActionButton) flDropbox.getChildAt(0);
            FloatingActionButton fabS3Drive = (FloatingActionButton) flS3Drive.getChildAt(0);

            fabGDrive.setOnClickListener(new GDriveAddClickListener(this));

            fabOneDrive.setOnClickListener(new OneDriveAddClickListener(this));

            fabDropbox.setOnClickListener(new DropboxLinkListener(this));

            fabS3Drive.setOnClickListener(new AccountsToggleClickListener(this));

            // INVISIBLE rather than GONE, so both panels keep their layout space while the account
            // summary shows. The same three-way switch is repeated in onBackPressed, onKeyDown,
            // onOptionsItemSelected and onResume.
            findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
            findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);

            View accountName = findViewById(R.id.accountName);
            View accountType = findViewById(R.id.accountType);
            View sortNameDesc = findViewById(R.id.sortNameDesc);
            View sortNameAsc = findViewById(R.id.sortNameAsc);
            View sortTypeDesc = findViewById(R.id.sortTypeDesc);
            View sortTypeAsc = findViewById(R.id.sortTypeAsc);

            // The two header labels take a toggle listener, while each of the four arrow views is
            // bound to one fixed direction.
            accountName.setOnClickListener(new SortNameToggleListener(this));
            accountType.setOnClickListener(new SortTypeToggleListener(this));
            sortNameDesc.setOnClickListener(new SortNameDescListener(this));
            sortNameAsc.setOnClickListener(new SortNameAscListener(this));
            sortTypeDesc.setOnClickListener(new SortTypeDescListener(this));
            sortTypeAsc.setOnClickListener(new SortTypeAscListener(this));
            findViewById(R.id.updateSettingsButton).setOnClickListener(new SaveAccountSettingsClickListener(this));
            findViewById(R.id.updatePreferencesButton).setOnClickListener(new SavePreferencesClickListener(this));

            // Sends three more requests, added to the queue in this order. loadAllAccounts first
            // holds the calling thread for two seconds.
            loadAllAccounts();

            loadSettings();

            loadAccountDetails();

            fetchDashboardMessage();

        } catch (Throwable t) {
            Toast.makeText(this, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter stringWriter = new StringWriter();
            t.printStackTrace(new PrintWriter(stringWriter));
            reportCrash("onCreate", stringWriter.toString());
        }
    }

    /**
     * Must run before anything that uses the activity field.
     */
    public void setActivity() {
        activity = DashboardActivity.this;
    }

    /**
     * Replaces the container's contents with a freshly inflated S3 form. Because removeAllViews
     * runs first, opening the form twice never stacks two copies. The submit button is found only
     * after addView, since it lives inside the inflated form.
     */
    public void showS3AddForm() {
        LinearLayout container = findViewById(R.id.addAccountContainer);
        container.removeAllViews();
        ConstraintLayout addForm = (ConstraintLayout) View.inflate(activity, R.layout.dashboard_add_account_s3, null);
        container.addView(addForm);
        container.setVisibility(View.VISIBLE);

        final ImageButton submit = activity.findViewById(R.id.submitButton);
        submit.setOnClickListener(this::onAddS3DriveAccount);

        addAccountVisible = true;
    }

    /**
     * Checks access key, secret key and region in that order. The first field that is empty after
     * trimming gets its error and the method returns without sending. Fields already checked have
     * their errors cleared, and the values sent keep their original spacing. For example, a key of
     * "  " trims to "" and stops at the first check.
     */
    public void onAddS3DriveAccount(View view) {
        String urlString = getString(R.string.s3drive_service_url);
        JSONObject params = new JSONObject();
        final TextView accessKeyInput;
        final TextView secretAccessKeyInput;
        final TextView regionInput;

        try {
            accessKeyInput = findViewById(R.id.EditAccessKey);
            secretAccessKeyInput = findViewById(R.id.EditSecretKey);
            regionInput = findViewById(R.id.EditRegion);

            String accessKey = accessKeyInput.getText().toString();
            TextInputLayout accessKeyLayout = findViewById(R.id.TextInputLayout_addAccessKey);
            if (TextUtils.isEmpty(accessKey.trim())) {
                accessKeyLayout.setError(getString(R.string.invalid_access_key));
                return;
            } else {
                accessKeyLayout.setError(null);
            }

            String secretAccessKey = secretAccessKeyInput.getText().toString();
            TextInputLayout secretAccessKeyLayout = findViewById(R.id.TextInputLayout_addSecretKey);
            if (TextUtils.isEmpty(secretAccessKey.trim())) {
                secretAccessKeyLayout.setError(getString(R.string.invalid_secret_key));
                return;
            } else {
                secretAccessKeyLayout.setError(null);
            }

            String region = regionInput.getText().toString();
            TextInputLayout regionLayout = findViewById(R.id.TextInputLayout_addRegion);
            if (TextUtils.isEmpty(region.trim())) {
                regionLayout.setError(getString(R.string.invalid_region));
                return;
            } else {
                regionLayout.setError(null);
            }

            params.put("username", username);
            params.put("accessKey", accessKey);
            params.put("secretAccessKey", secretAccessKey);
            params.put("region", region);

        } catch (JSONException e) {
            Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
        }
        this.showProgress();
        Request postRequest = new JsonObjectRequest(Request.Method.POST, urlString, params, new S3DriveAddResponseListener(this), new AddS3AccountErrorCallback(this));
        // In Volley terms, a 60000 ms initial timeout, at most one retry and a backoff multiplier
        // of 1. The retry's timeout grows by 60000 × 1 to 120000 ms, so one request can take two
        // attempts and up to about three minutes before the error listener runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(postRequest);
    }

    /**
     * Shows a non-cancelable dialog with a single OK button that does nothing beyond closing it.
     */
    public final void showUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
        builder.setTitle(R.string.upgrade_app);
        builder.setMessage(R.string.feature_in_mivinex_pro);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, NoOpDialogClickListener.instance);
        AlertDialog dialog = builder.create();
        // The message TextView exists only once the dialog is shown. That is why
        // LinkMovementMethod, which makes links in the message clickable, and the gravity are
        // applied after show.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_VERTICAL);
    }


    /**
     * Sends the OneDrive authorization code together with username, accountName and the
     * reauthenticate flag. showAddPanel resets those last two for a new account, so a
     * re-authentication must set them after that call and before the code arrives.
     */
    public void sendOneDriveAuthCode(String code) {
        String oneDriveUrl = getString(R.string.onedrive_service_url);
        JSONObject input = new JSONObject();
        try {
            input.put("username", this.username);
            input.put("accountName", this.accountName);
            input.put("authCode", code);
            input.put("reauthenticate", this.reauthenticate);
        } catch (JSONException e) {
            Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
        }

        showProgress();

        Request postRequest = new JsonObjectRequest(Request.Method.POST, oneDriveUrl, input, new AddOneDriveAccountCallback(this), new GenericErrorCallback(this)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // The OneDrive, Google and Dropbox posts send this header. The other requests in
                // this class use the default headers.
                headers.put("X-Requested-With", "android-sdk");
                return headers;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(postRequest);
    }


    /**
     * Returns true whenever an active network exists, whether or not it is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Posts action getDashboardMessage. An error is only passed to a logging callback, with no
     * message to the user.
     */
    public void fetchDashboardMessage() {
        final String urlString = getString(R.string.dashboard_service_url);
        JSONObject params = new JSONObject();

        try {
            params.put("action", "getDashboardMessage");
            params.put("username", username);
        } catch (JSONException e) {
            // Log.v cannot take a null message, so a null exception message is logged as the text
            // "null".
            Log.v("DashboardActivity", e.getMessage() == null ? "null": e.getMessage());
        }

        showProgress();
        Request getRequest = new JsonObjectRequest(Request.Method.POST, urlString, params, new DashboardMessageResponseListener(this), new LogErrorCallback(this));
        getRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(getRequest);
    }

    /**
     * Sends the same payload to the same URL as loadAccountDetails. The two differ only in the
     * success callback that receives the reply.
     */
    public void loadPreferences() {
        String url = getString(R.string.update_preferences_url);
        JSONObject params = new JSONObject();

        try {
            params.put("action", "getDetails");
            params.put("username", username);
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }
        this.showProgress();
        Request getRequest = new JsonObjectRequest(Request.Method.POST, url, params, new PopulatePreferencesCallback(this), new UpdatePreferencesErrorToastCallback(this));
        getRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(getRequest);
    }

    /**
     * Clears WebView cookies and all three preference files (login, language, user), then opens
     * MainActivity with the display-login extra so it starts on the login page.
     */
    public void logout() {
        clearCookies();

        SharedPreferences loginPref = getSharedPreferences(getString(R.string.login_pref_name), MODE_PRIVATE);
        SharedPreferences.Editor loginEditor = loginPref.edit();
        loginEditor.clear().apply();

        SharedPreferences langPref = getSharedPreferences(getString(R.string.lang_pref_name), MODE_PRIVATE);
        SharedPreferences.Editor langEditor = langPref.edit();
        langEditor.clear().apply();

        SharedPreferences userPref = getSharedPreferences(getString(R.string.user_pref_name), MODE_PRIVATE);
        SharedPreferences.Editor userEditor = userPref.edit();
        userEditor.clear().apply();

        Intent loginIntent = new Intent(this, MainActivity.class);
        loginIntent.putExtra(getString(R.string.display_login_message), getString(R.string.display_login));
        this.startActivity(loginIntent);
    }

    /**
     * Replaces the dashboard's layout with the main layout's pager in place. After this, views
     * looked up by dashboard ids are no longer present.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void showLoginPager() {
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ViewPager homeViewPager = findViewById(R.id.horizontalViewPager);
        homeViewPager.setAdapter(new AccountPagerAdapter(getSupportFragmentManager()));

        Intent intent = getIntent();
        String displayLogin = intent.getStringExtra(getString(R.string.display_login_message));
        if (displayLogin != null) {
            String loginDisplay = getString(R.string.display_login);
            if (displayLogin.equals(loginDisplay)) {
                // When the intent carries the display-login marker, the pager moves one page
                // forward. From page 0 it moves to page 1.
                homeViewPager.setCurrentItem(homeViewPager.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Signs in again with the stored credentials only when both the username and the password are
     * stored. Otherwise it shows the login pager right away. SessionCheckCallback receives the
     * saved username.
     */
    public void loginWithSavedCredentials() {
        SharedPreferences pref = getSharedPreferences(getString(R.string.login_pref_name), MODE_PRIVATE);
        String userName = pref.getString("username", null);
        String password = pref.getString("password", null);

        if (userName != null && password != null) {
            JSONObject params = new JSONObject();

            String url = getString(R.string.login_service_url);
            try {
                params.put("username", userName);
                params.put("password", password);
            } catch (JSONException e) {
                showLoginPager();
            }
            Request sessionCheckRequest = new JsonObjectRequest(Request.Method.POST, url, params, new SessionCheckCallback(this, userName), new ShowLoginOnErrorListener(this));
            sessionCheckRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
            requestQueue.add(sessionCheckRequest);
        } else {
            showLoginPager();
        }
    }

    /**
     * Posts action getAllAccounts. The two-second sleep runs on the caller's thread before the
     * request is built, and an interrupt only logs and carries on.
     */
    public void loadAllAccounts() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ie) {
            Log.v("DashboardActivity", ie.getMessage());
        }

        final String urlString = getString(R.string.dashboard_service_url);
        JSONObject params = new JSONObject();
        try {
            params.put("action", "getAllAccounts");
            params.put("username", username);
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }
        this.showProgress();
        Request getRequest = new JsonObjectRequest(Request.Method.POST, urlString, params, new AccountsListResponseListener(this), new DriveListErrorListener(this));
        getRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(getRequest);
    }

    /**
     * Same request as loadPreferences, but the reply goes to the callback that fills the
     * preferences form.
     */
    public void loadAccountDetails() {
        String url = getString(R.string.update_preferences_url);
        JSONObject params = new JSONObject();
        try {
            params.put("action", "getDetails");
            params.put("username", username);
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }
        this.showProgress();
        Request getRequest = new JsonObjectRequest(Request.Method.POST, url, params, new PopulatePreferencesFormCallback(this), new UpdatePreferencesErrorToastCallback(this));
        getRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(getRequest);
    }

    public void signInGoogleDrive() {
        // The client id is kept Base64-encoded in a string resource and decoded with the platform
        // default charset.
        String clientId = new String(Base64.decode(getString(R.string.gdrive_client_id).getBytes(), Base64.DEFAULT));

        // default sign-in options extended with the Drive scope and an offline server auth code
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(new Scope("https://www.googleapis.com/auth/drive")).requestServerAuthCode(clientId, true).build();

        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOptions);

        // Clearing any cached Google account first means the next sign-in asks for an account
        // again.
        signInClient.signOut();
        Intent intent = signInClient.getSignInIntent();
        // 9001 is matched in onActivityResult, which turns the returned intent into the account
        // whose server auth code is posted.
        startActivityForResult(intent, 9001);
        GoogleSignIn.getSignedInAccountFromIntent(intent);
    }

    /**
     * Reads the preference form and validates date format, both extensions, then the three yes/no
     * spinners. The first failure shows its error and returns, with no request sent. The spinners
     * must hold exactly "true" or "false". The success callback is given the submitted values, so
     * it can apply them without reading the form again.
     */
    public void savePreferences() {
        String url = getString(R.string.update_preferences_url);
        JSONObject params = new JSONObject();

        try {

            Spinner dateFormatInput = findViewById(R.id.EditDateFormat);
            TextView compressExtensionInput = findViewById(R.id.EditCompressExtension);
            TextView encryptExtensionInput = findViewById(R.id.EditEncryptExtension);
            Spinner overwriteFileInput = findViewById(R.id.EditOverwriteFile);
            Spinner darkThemeInput = findViewById(R.id.EditDarkTheme);
            Spinner sharedDrivesInput = findViewById(R.id.EditSharedDrives);

            String dateFormat = dateFormatInput.getSelectedItem().toString();
            String compressExtension = compressExtensionInput.getText().toString();
            String encryptExtension = encryptExtensionInput.getText().toString();
            String overwriteFile = overwriteFileInput.getSelectedItem().toString();
            String darkTheme = darkThemeInput.getSelectedItem().toString();
            String sharedDrives = sharedDrivesInput.getSelectedItem().toString();

            TextInputLayout dateFormatLayout = findViewById(R.id.TextInputLayout_editDateFormat);

            if (TextUtils.isEmpty(dateFormat.trim())) {
                dateFormatLayout.setError(getString(R.string.invalid_date_format));
                return;
            } else {
                dateFormatLayout.setError(null);
            }

            TextInputLayout compressExtensionLayout = findViewById(R.id.TextInputLayout_editCompressExtension);

            if (TextUtils.isEmpty(compressExtension.trim())) {
                compressExtensionLayout.setError(getString(R.string.invalid_compress_extension));
                return;
            } else {
                compressExtensionLayout.setError(null);
            }

            TextInputLayout encryptExtensionLayout = findViewById(R.id.TextInputLayout_editEncryptExtension);

            if (TextUtils.isEmpty(encryptExtension.trim())) {
                encryptExtensionLayout.setError(getString(R.string.invalid_encrypt_extension));
                return;
            } else {
                encryptExtensionLayout.setError(null);
            }

            TextInputLayout overwriteFileLayout = findViewById(R.id.TextInputLayout_editOverwriteFile);

            // Case-sensitive match, so a spinner entry such as "True" is rejected.
            if (!("true".equals(overwriteFile) || "false".equals(overwriteFile))) {
                overwriteFileLayout.setError(getString(R.string.invalid_overwrite_file));
                return;
            } else {
                overwriteFileLayout.setError(null);
            }

            TextInputLayout darkThemeLayout = findViewById(R.id.TextInputLayout_editDarkTheme);

            if (!("true".equals(darkTheme) || "false".equals(darkTheme))) {
                darkThemeLayout.setError(getString(R.string.invalid_dark_theme));
                return;
            } else {
                darkThemeLayout.setError(null);
            }

            TextInputLayout sharedDrivesLayout = findViewById(R.id.TextInputLayout_editSharedDrives);

            if (!("true".equals(sharedDrives) || "false".equals(sharedDrives))) {
                sharedDrivesLayout.setError(getString(R.string.invalid_dark_theme));
                return;
            } else {
                sharedDrivesLayout.setError(null);
            }

            params.put("username", username);
            params.put("date_format", dateFormat);
            params.put("compress_extension", compressExtension);
            params.put("encrypt_extension", encryptExtension);
            params.put("overwrite_file", overwriteFile);
            params.put("dark_theme", darkTheme);
            params.put("shared_drives", sharedDrives);

            this.showProgress();
            Request postRequest = new JsonObjectRequest(Request.Method.POST, url, params, new UpdatePreferencesResponseCallback(this, darkTheme, dateFormat, compressExtension, encryptExtension, overwriteFile, sharedDrives), new UpdatePreferencesErrorCallback(this));
            postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
            requestQueue.add(postRequest);
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }
    }

    /**
     * Posts action getDetails to the settings URL and hands the reply to SettingsResponseListener.
     */
    public void loadSettings() {
        String url = getString(R.string.update_settings_url);
        JSONObject params = new JSONObject();
        try {
            params.put("action", "getDetails");
            params.put("username", username);
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }
        this.showProgress();
        Request getRequest = new JsonObjectRequest(Request.Method.POST, url, params, new SettingsResponseListener(this), new UpdateSettingsErrorCallback(this));
        getRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(getRequest);
    }

    /**
     * Validates name, email, old password and new password in that order. A failure sets the
     * field's error and returns before any request is made.
     */
    public void saveAccountSettings() {
        String url = getString(R.string.update_settings_url);
        JSONObject params = new JSONObject();

        try {
            final TextView nameInput = findViewById(R.id.EditName);
            final TextView emailInput = findViewById(R.id.EditEmail);
            final TextView oldPasswordInput = findViewById(R.id.EditOldPassword);
            final TextView newPasswordInput = findViewById(R.id.EditNewPassword);

            String name = nameInput.getText().toString();
            TextInputLayout nameLayout = findViewById(R.id.TextInputLayout_editName);
            if (TextUtils.isEmpty(name.trim())) {
                nameLayout.setError(getString(R.string.invalid_name));
                return;
            } else {
                nameLayout.setError(null);
            }


            String email = emailInput.getText().toString();
            TextInputLayout emailLayout = findViewById(R.id.TextInputLayout_editEmail);
            if (TextUtils.isEmpty(email.trim())) {
                emailLayout.setError(getString(R.string.invalid_email));
                return;
            } else if (!emailPattern.matcher(email).matches()) {
                emailLayout.setError(getString(R.string.incorrect_email));
                return;
            } else {
                emailLayout.setError(null);
            }

            String oldPassword = oldPasswordInput.getText().toString();
            TextInputLayout oldPasswordLayout = findViewById(R.id.TextInputLayout_editOldPassword);

            // The old password must be at least 7 characters after trimming. "abc def" passes with
            // exactly 7, while " abcdef " trims to 6 and fails.
            if (TextUtils.isEmpty(oldPassword) || oldPassword.trim().length() < 7) {
                oldPasswordLayout.setError(getString(R.string.invalid_password));
                return;
            } else {
                oldPasswordLayout.setError(null);
            }

            String newPassword = newPasswordInput.getText().toString();
            TextInputLayout newPasswordLayout = findViewById(R.id.TextInputLayout_editNewPassword);
            // The new password may be left empty, which passes and is sent as "". Text that is
            // entered must reach 7 characters after trimming.
            if (!TextUtils.isEmpty(newPassword) && newPassword.trim().length() < 7) {
                newPasswordLayout.setError(getString(R.string.invalid_password));
                return;
            } else {
                newPasswordLayout.setError(null);
            }

            params.put("username", username);
            params.put("name", name);
            params.put("email", email);
            params.put("oldPassword", oldPassword);
            params.put("newPassword", newPassword);
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }

        this.showProgress();
        Request postRequest = new JsonObjectRequest(Request.Method.POST, url, params, new UpdateSettingsCallback(this), new UpdateSettingsErrorListener(this));
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(postRequest);
    }

    /**
     * Sends a crash report with the device type, the installed versionName ("" when the package
     * cannot be found) and title + tab + message. The reply and any error are passed to shared
     * listeners that ignore them.
     */
    public void reportCrash(String title, String message) {
        String url = getString(R.string.crash_report_url);
        JSONObject params = new JSONObject();
        String versionName = "";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //Nothing to do
        }

        try {

            params.put("deviceType", "android");
            params.put("appVersion", versionName);
            params.put("stackTrace", title + '\t' + message);
        } catch (JSONException e) {
            this.showLoginPager();
        }

        Request postRequest = new JsonObjectRequest(Request.Method.POST, url, params, IgnoreResponseCallback.INSTANCE, IgnoreErrorCallback.INSTANCE);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(postRequest);
    }

    /**
     * The Remove button passes the account group and name to RemoveAccountDialogListener. Cancel
     * closes the dialog without acting.
     */
    public void showRemoveDriveDialog(String accountGroup, String accountName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
        builder.setTitle(R.string.remove_drive);
        builder.setMessage(R.string.delete_drive_confirmation);
        builder.setNegativeButton(R.string.cancel, IgnoreDialogClickListener.INSTANCE);
        builder.setPositiveButton(R.string.remove, new RemoveAccountDialogListener(this, accountGroup, accountName));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Empties the add-account container as well as hiding it, so a form shown later is always
     * freshly inflated.
     */
    public void hideAddAccountContainer() {
        LinearLayout container = findViewById(R.id.addAccountContainer);
        container.removeAllViews();
        container.setVisibility(View.GONE);
        addAccountVisible = false;
    }

    /**
     * Does nothing before onCreate has found the overlay.
     */
    public void hideProgress() {
        if (progressBarHolder != null) {
            progressBarHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Every request method here calls this before enqueuing.
     */
    public void showProgress() {
        if (progressBarHolder != null) {
            progressBarHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts the shared list in place by name and notifies the adapter. It then swaps which arrow
     * shows, so the next tap on the visible arrow sorts the other way.
     */
    public void sortByNameAsc() {
        if (adapter != null) {
            Collections.sort(accounts, NamedEntry.BY_NAME);
            adapter.notifyDataSetChanged();
            View sortNameAscButton = findViewById(R.id.sortNameAsc);
            sortNameAscButton.setVisibility(View.GONE);
            View sortNameDescButton = findViewById(R.id.sortNameDesc);
            sortNameDescButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts ascending and then reverses. For names that compare equal, the reverse also flips
     * their order relative to each other.
     */
    public void sortByNameDesc() {
        if (adapter != null) {
            Collections.sort(accounts, NamedEntry.BY_NAME);
            Collections.reverse(accounts);
            adapter.notifyDataSetChanged();
            View sortNameDescButton = findViewById(R.id.sortNameDesc);
            sortNameDescButton.setVisibility(View.GONE);
            View sortNameAscButton = findViewById(R.id.sortNameAsc);
            sortNameAscButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts by group first and by name within a group, then swaps the type arrows the same way the
     * name sorts do.
     */
    public void sortByTypeAsc() {
        if (adapter != null) {
            Collections.sort(accounts, NamedEntry.BY_GROUP_THEN_NAME);
            adapter.notifyDataSetChanged();
            View sortTypeAscButton = findViewById(R.id.sortTypeAsc);
            sortTypeAscButton.setVisibility(View.GONE);
            View sortTypeDescButton = findViewById(R.id.sortTypeDesc);
            sortTypeDescButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reversing the group-then-name order flips both keys, so the groups come last-to-first and
     * the names inside each group run descending.
     */
    public void sortByTypeDesc() {
        if (adapter != null) {
            Collections.sort(accounts, NamedEntry.BY_GROUP_THEN_NAME);
            Collections.reverse(accounts);
            adapter.notifyDataSetChanged();
            View sortTypeDescButton = findViewById(R.id.sortTypeDesc);
            sortTypeDescButton.setVisibility(View.GONE);
            View sortTypeAscButton = findViewById(R.id.sortTypeAsc);
            sortTypeAscButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renames only the first entry whose name equals src, and does nothing if there is none. The
     * adapter is not notified here.
     */
    public final void renameAccount(String src, String dest) {
        for (NamedEntry entry : accounts) {
            if (entry.name.equals(src)) {
                entry.name = dest;
                break;
            }
        }
    }

    /**
     * Clears the selected flag on the first entry with this name only, and does not notify the
     * adapter.
     */
    public void deselectAccount(String name) {
        for (NamedEntry entry : accounts) {
            if (entry.name.equals(name)) {
                entry.selected = false;
                break;
            }
        }
    }

    /**
     * Returns the file manager activity class for code that needs it, such as an intent target.
     */
    public Class getFileManagerClass() {
        return FileManagerActivity.class;
    }

    /**
     * Posts the Dropbox payload built in onResume with the same custom header as the OneDrive and
     * Google posts.
     */
    public void postDropboxAccount(JSONObject params) {
        this.showProgress();
        String urlString = getString(R.string.dropbox_service_url);
        Request postRequest = new JsonObjectRequest(Request.Method.POST, urlString, params, new DropboxAddResponseListener(this), new ErrorDismissCallback(this)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Requested-With", "android-sdk");
                return headers;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(postRequest);
    }

    /**
     * Hides any open provider form before showing the icon row, so only the icons are visible when
     * the panel opens.
     */
    public void showAddPanel() {
        reauthenticate = false; // a new add, not the re-authentication of an earlier row
        accountName = null;
        hideAddAccountContainer();
        View flContainer = findViewById(R.id.iconsContainer);
        flContainer.setVisibility(View.VISIBLE);
        fab.setImageResource(R.drawable.ic_remove_white_24dp);
        addPanelVisible = true;
    }

    /**
     * Also closes any open provider form and restores the add icon on the fab.
     */
    public void hideAddPanel() {
        View flContainer = findViewById(R.id.iconsContainer);
        flContainer.setVisibility(View.GONE);
        hideAddAccountContainer();
        fab.setImageResource(R.drawable.ic_add_white_24dp);
        addPanelVisible = false;
    }

    /**
     * Posts to the G Suite URL when isGsuite is true and to the Drive URL otherwise. The payload
     * has the same fields as the OneDrive one, with accountName and reauthenticate taken from this
     * activity's fields.
     */
    public void addGoogleDriveAccount(String code, boolean isGsuite) {
        String googleDriveUrl = getString(isGsuite ? R.string.gsuite_service_url : R.string.gdrive_service_url);
        JSONObject input = new JSONObject();
        try {
            input.put("username", this.username);
            input.put("accountName", this.accountName);
            input.put("authCode", code);
            input.put("reauthenticate", this.reauthenticate);
        } catch (JSONException e) {
            Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
        }

        this.showProgress();

        Request postRequest = new JsonObjectRequest(Request.Method.POST, googleDriveUrl, input, new AddGDriveAccountCallback(this), new GenericErrorListener(this)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Requested-With", "android-sdk");
                return headers;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(postRequest);
    }

    /**
     * Starts the linking route for the given provider key. A null or unknown key does nothing.
     * "unix" posts at once, "onedrive" and "gdrive" open their sign-in screens, and "dropbox"
     * starts Dropbox's OAuth flow, which onResume finishes.
     */
    public void connectDrive(String name) {
        if (name == null) {
            return;
        }
        switch (name) {
            case "unix":
                String unixServiceUrl = getString(R.string.unix_service_url);
                JSONObject inputJson = new JSONObject();
                try {
                    inputJson.put("username", this.username);
                } catch (JSONException e) {
                    Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                }

                this.showProgress();
                // The only request here built as a DashboardJsonRequest, which is given this
                // activity as well as the usual arguments.
                Request unixPostRequest = new DashboardJsonRequest(this, Request.Method.POST, unixServiceUrl, inputJson,
                        new AddUnixAccountCallback(this),
                        new GenericErrorListener(this));
                unixPostRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
                requestQueue.add(unixPostRequest);
                break;
            case "onedrive":
                startOneDriveAuth();
                break;
            case "gdrive":
                signInGoogleDrive();
                break;
            case "dropbox":
                // Marks a Dropbox link as pending. It must be cleared before the OAuth flow
                // starts, so the token check in onResume posts the token when the user returns.
                this.dropboxAuthSuccess = false;
                String dropboxClientId = new String(Base64.decode(getString(R.string.dropbox_client_id).getBytes(), Base64.DEFAULT));
                Auth.startOAuth2Authentication(activity, dropboxClientId);
                break;
        }
    }

    /**
     * Formats the decoded client id into the authorization request string and opens it in
     * DashboardWebView. 9002 ties the result back to onActivityResult.
     */
    public void startOneDriveAuth() {
        String oneDriveClientId = new String(Base64.decode(getString(R.string.onedrive_client_id).getBytes(), Base64.DEFAULT));

        Intent intent = new Intent(activity, DashboardWebView.class);
        intent.putExtra("url", String.format(getString(R.string.onedrive_request), oneDriveClientId));
        startActivityForResult(intent, 9002);
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, which leads to the
     * generic error toast. A successful but null account is dropped without any message.
     */
    public void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask, boolean gsuite) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                addGoogleDriveAccount(account.getServerAuthCode(), gsuite);
            }
        } catch (ApiException e) {
            Log.v(activity.getClass().getSimpleName(), e.getMessage());
            Toast.makeText(activity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task, isGsuite);
        } else if (requestCode == 9002) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned URI's text is split on = and &. For "...?code=abc&x=1" the parts
                // are "...?code", "abc", "x", "1". Because parts[0] ends with "code", "abc" is
                // sent as the code.
                String code = data.getData().toString();
                Log.v("onedrive", "got auth code");
                String[] parts = code.split("[=&]"); // the code ends at the next parameter
                if (parts[0].endsWith("code")) {
                    String authToken = parts[1];
                    sendOneDriveAuthCode(authToken);
                }
            } else {
                Toast.makeText(activity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * On API 21 and later, cookies are removed without blocking the caller, and the shared
     * callback is notified when removal finishes. Older versions use the blocking call. Any
     * exception is reported through reportCrash rather than passed up.
     */
    public void clearCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookies(CookieRemovalCallback.INSTANCE);
                } else {
                    cookieManager.removeAllCookie();
                }
            }
        } catch (Exception e) {
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            this.reportCrash("addOnedriveAccount", stringWriter.toString());
        }
    }

    /**
     * Only returns to the account summary and hides the other two panels. The activity is not
     * finished here.
     */
    @Override
    public void onBackPressed() {
        View accountSummary = findViewById(R.id.accountSummary);
        accountSummary.setVisibility(View.VISIBLE);
        View updateSettingsLayout = findViewById(R.id.updateSettings);
        updateSettingsLayout.setVisibility(View.INVISIBLE);
        View updatePreferencesLayout = findViewById(R.id.updatePreferences);
        updatePreferencesLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Each back press first resets the panels to the summary, and the key is always consumed. The
     * first press starts a 2000 ms window; a second press inside it sends the user to the home
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View accountSummary = findViewById(R.id.accountSummary);
            if (accountSummary != null) {
                accountSummary.setVisibility(View.VISIBLE);
            }
            View updateSettings = findViewById(R.id.updateSettings);
            if (updateSettings != null) {
                updateSettings.setVisibility(View.INVISIBLE);
            }
            View updatePreferences = findViewById(R.id.updatePreferences);
            if (updatePreferences != null) {
                updatePreferences.setVisibility(View.INVISIBLE);
            }
            // For example, a first press at 10000 ms arms the window until 12000. A second press
            // at 11500 goes home, while one at 12500 just re-arms the window from 12500.
            if (exitPending && lastBackTime + 2000L > System.currentTimeMillis()) {
                exitPending = false;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            }

            exitPending = true;
            lastBackTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.prompt_to_exit, Toast.LENGTH_SHORT).show();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        return true;
    }

    /**
     * Switches between the three panels so exactly one is visible, or logs out, opens the feedback
     * page in MainWebview, or opens the website in a browser. It returns true for every item,
     * including ones not listed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.updateSettingsMenuItem) {
            View accountSummary = findViewById(R.id.accountSummary);
            accountSummary.setVisibility(View.INVISIBLE);
            View updateSettingsLayout = findViewById(R.id.updateSettings);
            updateSettingsLayout.setVisibility(View.VISIBLE);
            View updatePreferencesLayout = findViewById(R.id.updatePreferences);
            updatePreferencesLayout.setVisibility(View.INVISIBLE);
        }
        if (item.getItemId() == R.id.updatePreferencesMenuItem) {
            View accountSummary = findViewById(R.id.accountSummary);
            accountSummary.setVisibility(View.INVISIBLE);
            View updateSettingsLayout = findViewById(R.id.updateSettings);
            updateSettingsLayout.setVisibility(View.INVISIBLE);
            View updatePreferencesLayout = findViewById(R.id.updatePreferences);
            updatePreferencesLayout.setVisibility(View.VISIBLE);
        }
        else if (item.getItemId() == R.id.accountSummaryMenuItem) {
            View accountSummary = findViewById(R.id.accountSummary);
            accountSummary.setVisibility(View.VISIBLE);
            View updateSettingsLayout = findViewById(R.id.updateSettings);
            updateSettingsLayout.setVisibility(View.INVISIBLE);
            View updatePreferencesLayout = findViewById(R.id.updatePreferences);
            updatePreferencesLayout.setVisibility(View.INVISIBLE);
        } else if (item.getItemId() == R.id.logout) {
            logout();
        } else if (item.getItemId() == R.id.feedback) {
            Intent intent = new Intent(this, MainWebview.class);
            String webPage = getString(R.string.feedback);
            intent.putExtra("url", webPage);
            this.startActivity(intent);
        } else if (item.getItemId() == R.id.openWebsite) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example"));
            this.startActivity(intent);
        }
        return true;
    }

    /**
     * Every resume shows the account summary again, so a settings or preferences panel left open
     * is closed when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        View accountSummary = findViewById(R.id.accountSummary);
        accountSummary.setVisibility(View.VISIBLE);
        View updateSettingsLayout = findViewById(R.id.updateSettings);
        updateSettingsLayout.setVisibility(View.INVISIBLE);
        View updatePreferencesLayout = findViewById(R.id.updatePreferences);
        updatePreferencesLayout.setVisibility(View.INVISIBLE);

        // completes a pending Dropbox link once a token is available
        String accessToken = Auth.getOAuth2Token();
        // The token is posted only while dropboxAuthSuccess is false, so a resume with no Dropbox
        // link pending ignores any token Auth returns.
        if (accessToken != null) {
            if (!this.dropboxAuthSuccess) {
                JSONObject payload = new JSONObject();
                try {
                    payload.put("username", this.username);
                    payload.put("accessToken", accessToken);
                } catch (JSONException e) {
                    Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                }
                this.postDropboxAccount(payload);
                // Relaunches this activity with dropboxAuthSuccess set to true, along with the
                // same username and role. The new instance then does not post the token a second
                // time.
                Intent intent = new Intent(activity, activity.getClass());
                intent.putExtra("dropboxAuthSuccess", true);
                intent.putExtra("username", username);
                intent.putExtra("role", role.toString());
                this.startActivity(intent);
            }
        }
    }

    @Override
    public void onStop() {
        // Cancels only the queued requests whose tag is this activity, before the superclass stops
        // the activity.
        requestQueue.cancelAll(activity);
        super.onStop();
    }
}
