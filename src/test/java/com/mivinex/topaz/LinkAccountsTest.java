package com.mivinex.topaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.box.androidsdk.content.models.BoxSession;
import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardWebView;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.filemanager.adapter.NamedEntry;

/** Linking storage accounts from the dashboard's add panel: each provider's sign-in (stand-ins), S3, re-authentication. */
public class LinkAccountsTest extends AppTest {

    /** The dashboard as the start screen opens it for a signed-in user, once its accounts list is shown. */
    private static ActivityController<DashboardActivityArrangify> open(String user, String role) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivityArrangify.class)
                .putExtra("username", user).putExtra("role", role);
        ActivityController<DashboardActivityArrangify> controller = Robolectric.buildActivity(DashboardActivityArrangify.class, intent).setup();
        // The adapter stays null until the accounts reply has been handled.
        waitFor(() -> controller.get().adapter != null);
        return controller;
    }

    /** Opens the add panel with the fab and presses one provider's button in it. */
    private static void add(Activity dashboard, int layoutId) {
        // The fab opens the add panel. The first child of the provider's layout is its button.
        dashboard.findViewById(R.id.fab).performClick();
        ((ViewGroup) dashboard.findViewById(layoutId)).getChildAt(0).performClick();
    }

    private static NamedEntry row(Activity dashboard, String name) {
        ListAdapter rows = ((ListView) dashboard.findViewById(R.id.accountsListView)).getAdapter();
        // Returns null while the list has no adapter or no such row, so waitFor can keep polling.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (((NamedEntry) rows.getItem(i)).name.equals(name)) {
                return (NamedEntry) rows.getItem(i);
            }
        }
        return null;
    }

    /** The account shows up as a live row of its provider, and the backend linked it through that provider's service. */
    private static void linked(Activity dashboard, String user, String name, String provider) {
        waitFor(() -> row(dashboard, name) != null);
        // An expired row is shown selected, so a freshly linked one must not be.
        assertFalse(row(dashboard, name).selected);
        assertEquals(provider, row(dashboard, name).group);
        File folder = backend.accountFolder(user, name);
        assertTrue(name, folder.isDirectory());
        // The backend names an account's folder with "-" and the provider at the end.
        assertTrue(folder.getName(), folder.getName().endsWith("-" + provider));
    }

    /** Presses the Reauthenticate button of the account's row in the list. */
    private static void reauthenticate(Activity dashboard, String name) {
        ListView list = dashboard.findViewById(R.id.accountsListView);
        // Only rows that currently have child views can be found this way.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.accountName)).getText().toString().equals(name)) {
                list.getChildAt(i).findViewById(R.id.reauthenticateAccount).performClick();
                return;
            }
        }
        throw new AssertionError("No row " + name);
    }

    /** A request of the app's protocol with the session the sign-up left in the cookie store. */
    private static JSONObject post(String service, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/" + service).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an error status, so a failed request fails the test.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The type ("account" or "expiredAccount") the backend lists an account under. */
    private static String serverType(String name) throws Exception {
        JSONArray accounts = post("dashboard_service", "{\"action\":\"getAllAccounts\"}").getJSONArray("data");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("email").equals(name)) {
                return accounts.getJSONObject(i).getString("type");
            }
        }
        // Null when the backend does not list the account at all.
        return null;
    }

    /** Google's sign-in screen (request 9001) answers with the account it signed in to, its server auth code naming it. */
    private static void googleSignsIn(Activity dashboard, String account) {
        ShadowActivity.IntentForResult request = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        Parcel parcel = Parcel.obtain(); // the account as Play services parcels it into the result
        // Fields are written by id as GoogleSignInAccount's CREATOR reads them: 1 carries the
        // value 3, and 10 is written as an empty scope list.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 4, account, false); // email
        SafeParcelWriter.writeString(parcel, 7, account, false); // server auth code
        SafeParcelWriter.writeTypedList(parcel, 10, new ArrayList<Scope>(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds the parcel so CREATOR reads from the start.
        parcel.setDataPosition(0);
        GoogleSignInAccount signedIn = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        // The dashboard reads the signed-in account from this extra.
        shadowOf(dashboard).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", signedIn));
    }

    /** The provider's page opened in DashboardWebView: sign in there as the account (or go back) and return the result. */
    private static void webSignIn(Activity dashboard, int requestCode, String account) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // A copy of the started intent, so the web activity sees what the dashboard sent.
        ActivityController<DashboardWebView> web = Robolectric.buildActivity(DashboardWebView.class, new Intent(request.intent)).setup();
        if (account == null) {
            // Going back without signing in must still finish the web activity with a result.
            web.get().onBackPressed();
        } else {
            WebView view = web.get().findViewById(R.id.onedriveWebView);
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl() + "&login=" + account).openConnection();
            // Not following the redirect keeps the Location header readable.
            page.setInstanceFollowRedirects(false);
            String redirect = page.getHeaderField("Location"); // the WebView is told of the redirect before following it
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect);
        }
        assertTrue(web.get().isFinishing());
        // Passes the web activity's result code and data back as the dashboard's activity result.
        shadowOf(dashboard).receiveResult(request.intent, shadowOf(web.get()).getResultCode(), shadowOf(web.get()).getResultIntent());
    }

    @Test
    public void googleDriveAndGSuite() {
        signUp("link-google", "password1");
        DashboardActivityArrangify dashboard = open("link-google", "titanium").get();
        add(dashboard, R.id.layoutFabGDriveBusiness);
        googleSignsIn(dashboard, "ana@corp.example");
        // The business Google button links the account as gsuite, the other as gdrive.
        linked(dashboard, "link-google", "ana@corp.example", "gsuite");
        add(dashboard, R.id.layoutFabGDrive);
        googleSignsIn(dashboard, "ana@gmail.example");
        linked(dashboard, "link-google", "ana@gmail.example", "gdrive");
    }

    @Test
    public void oneDriveOneDriveBusinessAndDropboxBusinessSignInInTheWebView() throws Exception {
        signUp("link-web", "password1");
        DashboardActivityArrangify dashboard = open("link-web", "titanium").get();
        add(dashboard, R.id.layoutFabOneDrive);
        webSignIn(dashboard, 9002, "bo@outlook.example");
        linked(dashboard, "link-web", "bo@outlook.example", "onedrive");
        add(dashboard, R.id.layoutFabOneDriveBusiness);
        webSignIn(dashboard, 9003, "bo@corp.example");
        linked(dashboard, "link-web", "bo@corp.example", "onedrivebusiness");
        add(dashboard, R.id.layoutFabDropboxBusiness);
        webSignIn(dashboard, 9004, "bo@team.example");
        linked(dashboard, "link-web", "bo@team.example", "dropboxbusiness");
    }

    @Test
    public void dropboxTokenIsLinkedAndTheDashboardRestarts() {
        signUp("link-dropbox", "password1");
        ActivityController<DashboardActivityArrangify> first = open("link-dropbox", "titanium");
        add(first.get(), R.id.layoutFabDropbox);
        assertEquals(AuthActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        // Dropbox's AuthActivity, once the user has allowed the app, leaves its result where Auth.getOAuth2Token() reads it.
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "cy@dropbox.example").putExtra(AuthActivity.EXTRA_UID, "7");
        try {
            // Resuming is where the dashboard picks up the Dropbox token.
            first.pause().resume();
            Intent restart = shadowOf(first.get()).getNextStartedActivity();
            // After linking, the dashboard finishes and starts itself again with the flag below.
            assertTrue(first.get().isFinishing());
            assertTrue(restart.getBooleanExtra("dropboxAuthSuccessBusiness", false));
            DashboardActivityArrangify second = Robolectric.buildActivity(DashboardActivityArrangify.class, restart).setup().get();
            linked(second, "link-dropbox", "cy@dropbox.example", "dropbox");
            // Nothing is started again, so the token is not posted a second time.
            assertNull(shadowOf(second).getNextStartedActivity()); // the token is not posted again
        } finally {
            // The result is static, so it is cleared for other tests even when an assertion fails.
            AuthActivity.result = null;
        }
    }

    @Test
    public void boxBusinessThenBox() {
        signUp("link-box", "password1");
        ActivityController<DashboardActivityArrangify> controller = open("link-box", "titanium");
        add(controller.get(), R.id.layoutFabBoxBusiness);
        controller.pause().resume(); // back from Box's sign-in screen
        linked(controller.get(), "link-box", "user@box.example", "boxbusiness");
        // Static as well. The finally block restores the default account name for other tests.
        BoxSession.signInAs = "di@box.example";
        try {
            add(controller.get(), R.id.layoutFabBox);
            controller.pause().resume();
            linked(controller.get(), "link-box", "di@box.example", "box");
        } finally {
            BoxSession.signInAs = "user@box.example";
        }
    }

    private static void s3Form(Activity dashboard, String accessKey, String secretKey, String region) {
        ((TextView) dashboard.findViewById(R.id.EditAccessKey)).setText(accessKey);
        ((TextView) dashboard.findViewById(R.id.EditSecretKey)).setText(secretKey);
        ((TextView) dashboard.findViewById(R.id.EditRegion)).setText(region);
        dashboard.findViewById(R.id.submitButton).performClick();
    }

    private static CharSequence error(Activity dashboard, int layoutId) {
        return ((TextInputLayout) dashboard.findViewById(layoutId)).getError();
    }

    @Test
    public void s3() {
        signUp("link-s3", "password1");
        DashboardActivityArrangify dashboard = open("link-s3", "titanium").get();
        add(dashboard, R.id.layoutFabS3Drive);
        // An S3 account is listed under its access key.
        s3Form(dashboard, "AKIAEXAMPLE", "secret", "eu-west-1");
        linked(dashboard, "link-s3", "AKIAEXAMPLE", "s3drive");
        // A successful link closes the add panel.
        assertEquals(View.GONE, dashboard.findViewById(R.id.addAccountContainer).getVisibility());
    }

    /** Each empty S3 field is named on its own field and nothing is sent; a gold user's add panel opens as well. */
    @Test
    public void s3EmptyFields() {
        signUp("link-s3-empty", "password1");
        DashboardActivityArrangify dashboard = open("link-s3-empty", "gold").get();
        add(dashboard, R.id.layoutFabS3Drive);
        // A blank access key counts as empty.
        s3Form(dashboard, " ", "secret", "eu-west-1");
        assertEquals(dashboard.getString(R.string.invalid_access_key), String.valueOf(error(dashboard, R.id.TextInputLayout_addAccessKey)));
        s3Form(dashboard, "AKIAEMPTY", "", "eu-west-1");
        // Each submit clears the error shown on the field that is now filled.
        assertNull(error(dashboard, R.id.TextInputLayout_addAccessKey));
        assertEquals(dashboard.getString(R.string.invalid_secret_key), String.valueOf(error(dashboard, R.id.TextInputLayout_addSecretKey)));
        s3Form(dashboard, "AKIAEMPTY", "secret", "");
        assertNull(error(dashboard, R.id.TextInputLayout_addSecretKey));
        assertEquals(dashboard.getString(R.string.invalid_region), String.valueOf(error(dashboard, R.id.TextInputLayout_addRegion)));
        // The progress holder stays hidden, which shows no request was sent.
        assertEquals(View.GONE, dashboard.findViewById(R.id.progressBarHolder).getVisibility()); // nothing sent
    }

    /** A cancelled re-authentication leaves the next add an add; a completed one makes the expired row live, no new row. */
    @Test
    public void reauthenticateExpiredAccount() throws Exception {
        signUp("link-reauth", "password1");
        String expired = backend.linkAccount("link-reauth", "onedrive");
        backend.setExpired("link-reauth", expired, true);
        DashboardActivityArrangify dashboard = open("link-reauth", "titanium").get();
        // The expired account's row is shown selected.
        assertTrue(row(dashboard, expired).selected);
        reauthenticate(dashboard, expired);
        // A cancelled re-authentication ends in the generic error toast.
        webSignIn(dashboard, 9002, null);
        assertEquals(dashboard.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        // After the cancel, this is a plain add: the expired row must stay expired.
        add(dashboard, R.id.layoutFabOneDrive);
        webSignIn(dashboard, 9002, "eve@outlook.example");
        linked(dashboard, "link-reauth", "eve@outlook.example", "onedrive");
        assertTrue(row(dashboard, expired).selected);

        reauthenticate(dashboard, expired);
        // Signing in as the expired account completes its re-authentication.
        webSignIn(dashboard, 9002, expired);
        waitFor(() -> !row(dashboard, expired).selected);
        // The account from the add plus the revived one: no new row appears.
        assertEquals(2, ((ListView) dashboard.findViewById(R.id.accountsListView)).getAdapter().getCount());
        // The backend lists it as "account" again, not "expiredAccount".
        assertEquals("account", serverType(expired));
    }

    /** The user's own storage (unix) is linked only by re-authenticating its expired row on the base dashboard. */
    @Test
    public void unixStorageOnTheBaseDashboard() throws Exception {
        signUp("link-unix", "password1");
        // Creates the user's own storage under the user's name.
        post("unix_service", "{\"username\":\"link-unix\"}");
        backend.setExpired("link-unix", "link-unix", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra("username", "link-unix").putExtra("role", "titanium");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        waitFor(() -> dashboard.adapter != null);
        // Re-authenticating this row opens no sign-in screen.
        reauthenticate(dashboard, "link-unix");
        waitFor(() -> !row(dashboard, "link-unix").selected);
        // The unix storage is the only account, and it stays one row.
        assertEquals(1, ((ListView) dashboard.findViewById(R.id.accountsListView)).getAdapter().getCount());
        assertEquals("account", serverType("link-unix"));
        assertTrue(backend.accountFolder("link-unix", "link-unix").getName().endsWith("-unix"));
    }
}
