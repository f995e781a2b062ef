package com.mivinex.topaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.ProxyBillingActivity;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;
import com.mivinex.topaz.ui.main.MainActivityArrangify;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.billing.PlayBillingService;

/** Subscription from the launcher and storage upgrade from the dashboard, against the Play billing stand-in. */
public class BillingJobsTest extends AppTest {

    /** The Play Store's billing service: the library binds it by action in package com.android.vending, so only a test can install it. */
    @Before
    public void installPlayStore() {
        // Both the service and its intent filter are needed for the package manager to resolve the
        // bind action.
        ComponentName service = new ComponentName(PlayBillingService.PLAY_STORE, PlayBillingService.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, new IntentFilter(PlayBillingService.BIND_ACTION));
        Intent bind = new Intent(PlayBillingService.BIND_ACTION).setPackage(PlayBillingService.PLAY_STORE).setComponent(service);
        // A bindService call whose Intent matches this one gets this PlayBillingService instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, service, new PlayBillingService(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unpaidUserLogsInSeesThePlansAndSubscribes() throws Exception {
        // Each test signs up its own user, because the backend is shared by every test in the JVM
        // and a repeated sign-up is refused.
        signUp("billsub", "password1");
        MainActivityArrangify main = logIn("billsub", "password1");
        Dialog plans = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.arrangify_benefits), ((TextView) plans.findViewById(R.id.arrangifyBenefits)).getText().toString());
        // The plans dialog stays up; nothing opens the dashboard before a purchase.
        assertNull(startedDashboard(main));

        plans.findViewById(R.id.annualSubscription).performClick();
        assertEquals("com.arrangify.topaz3", buy(main, true));
        // The dashboard starts only after the backend has validated the purchase, which happens on
        // Volley's threads.
        waitFor(() -> startedDashboard(main) != null);
        assertEquals("titanium", lastDashboard.getStringExtra("role"));
        assertEquals("billsub", lastDashboard.getStringExtra("username"));
        assertEquals("titanium", roleAtBackend("billsub", "password1"));
    }

    @Test
    public void dashboardMenuUpgradesStorage() throws Exception {
        signUp("billgold", "password1");
        backend.setRole("billgold", "titanium");
        String account = backend.linkAccount("billgold", "gdrive");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DashboardActivityArrangify.class).putExtra("username", "billgold").putExtra("role", "titanium");
        DashboardActivityArrangify dashboard = Robolectric.buildActivity(DashboardActivityArrangify.class, open).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.upgradeStorage);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dataStorage250gbSubscription) != null);
        assertNull(startedDashboard(dashboard));

        ShadowDialog.getLatestDialog().findViewById(R.id.dataStorage250gbSubscription).performClick();
        assertEquals("com.mivinex.opal.250gb", buy(dashboard, true));
        waitFor(() -> startedDashboard(dashboard) != null);
        assertEquals("gold", lastDashboard.getStringExtra("role"));
        assertEquals("gold", roleAtBackend("billgold", "password1"));
        // 268435456000 bytes is 250 × 1024³, the 250 GB plan.
        assertEquals(268435456000L, post("usage_dashboard", new JSONObject().put("driveName", account)).getJSONObject("data").getLong("total"));
    }

    @Test
    public void cancelledOrUnpaidPurchaseLeavesTheUserUnpaid() throws Exception {
        signUp("billnone", "password1");
        MainActivityArrangify main = logIn("billnone", "password1");
        Dialog plans = ShadowDialog.getLatestDialog();

        plans.findViewById(R.id.monthlySubscription).performClick();
        // The monthly plan's buy flow is answered with RESULT_CANCELED, so no purchase reaches the
        // app.
        Intent proxyIntent = shadowOf(main).getNextStartedActivity();
        Activity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, proxyIntent).setup().get();
        // The result must carry the request code the proxy used, or the proxy does not take it.
        shadowOf(proxy).callOnActivityResult(shadowOf(proxy).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        plans.findViewById(R.id.semiAnnualSubscription).performClick();
        // Bought but not marked paid, so the backend cannot validate the token.
        assertEquals("com.arrangify.topaz2", buy(main, false));
        // A failed validation shows up only in the billing log, so the test waits for that line
        // rather than for a fixed time.
        waitFor(() -> ShadowLog.getLogsForTag(main.getString(R.string.log_tag_billing)).stream().anyMatch(log -> log.msg.contains("could not be validated")));
        assertNull(startedDashboard(main));
        assertEquals("basic", roleAtBackend("billnone", "password1"));
    }

    /**
     * Set by startedDashboard; the assertions read it after waitFor has found a dashboard.
     */
    private Intent lastDashboard;

    /** Logs in from the launcher's log-in page; waits for the plans dialog. */
    private static MainActivityArrangify logIn(String username, String password) {
        MainActivityArrangify main = Robolectric.buildActivity(MainActivityArrangify.class).setup().get();
        ((ViewPager) main.findViewById(R.id.horizontalViewPager)).setCurrentItem(1);
        // The page's fields exist only once the pager has built that page.
        waitFor(() -> main.findViewById(R.id.loginUsername) != null);
        ((TextView) main.findViewById(R.id.loginUsername)).setText(username);
        ((TextView) main.findViewById(R.id.loginPassword)).setText(password);
        main.findViewById(R.id.loginImageButton).performClick();
        // The plans dialog is recognised by its benefits view; other dialogs are ignored.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.arrangifyBenefits) != null);
        return main;
    }

    /**
     * The purchase sheet of the buy intent the app started answers as the user buys; the result goes back through
     * the library's ProxyBillingActivity. Returns the product bought.
     */
    private static String buy(Activity from, boolean paid) throws Exception {
        Intent proxyIntent = shadowOf(from).getNextStartedActivity();
        // BUY_INTENT is the PendingIntent the library launches. Its saved Intent is the one the
        // purchase sheet answers.
        Intent sheet = shadowOf((PendingIntent) proxyIntent.getParcelableExtra("BUY_INTENT")).getSavedIntent();
        Intent result = PlayBillingService.completePurchase(sheet);
        if (paid) {
            // Marked paid before the result is delivered, so the backend already knows the token
            // when the app asks it to validate.
            backend.markPaid(new JSONObject(result.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken"));
        }
        // Built from the Intent the app started, so the proxy has the same BUY_INTENT.
        Activity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, proxyIntent).setup().get();
        shadowOf(proxy).callOnActivityResult(shadowOf(proxy).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
        return sheet.getStringExtra("productId");
    }

    /** The dashboard Intent started from the activity since the last call, or null. */
    private Intent startedDashboard(Activity from) {
        // Consumes every started Intent up to the first dashboard. Later calls see only starts
        // after that one.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && DashboardActivityArrangify.class.getName().equals(i.getComponent().getClassName())) {
                lastDashboard = i;
                return i;
            }
        }
        return null;
    }

    private static String roleAtBackend(String username, String password) throws Exception {
        // A fresh cookie store, so this log-in starts its own session.
        CookieHandler.setDefault(new CookieManager());
        return post("login_service", new JSONObject().put("username", username).put("password", password)).getJSONObject("result").getString("role");
    }

    private static JSONObject post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // The "\\A" delimiter reads the whole body as one token. An empty body throws
        // NoSuchElementException, and a failure status throws IOException at getInputStream.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
