package com.mivinex.topaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;
import com.mivinex.topaz.ui.main.MainActivityArrangify;
import com.mivinex.topaz.ui.main.MainWebviewArrangify;

import app.account.screens.ForgotPasswordFragment;
import app.account.screens.LoginFragment;
import app.account.screens.RegisterFragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the start screen and the account jobs, each from the launcher against the backend stand-in. */
public class AccountJobsTest extends AppTest {
    /**
     * Every screen this test opened, in order: get(0) is the first, and the last entry is the one
     * sendAndLeave closes.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Ends this test's screens, so that a later change of the night mode does not re-create them. */
    @After
    public void endScreens() {
        for (ActivityController<? extends Activity> controller : started) {
            // Screens that sendAndLeave already destroyed are skipped, so each controller is ended
            // at most once.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Reset only after the loop, so the change of mode finds no open screen of this test to
        // re-create.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs(int name) {
        return app().getSharedPreferences(app().getString(name), Context.MODE_PRIVATE);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // Recorded before setup, so endScreens reaches this screen however the test goes on.
        started.add(controller);
        T activity = controller.setup().get();
        // The condition is always true; only what waitFor does before checking it matters here.
        waitFor(() -> true);
        return activity;
    }

    private MainActivityArrangify launch(Intent intent) {
        return open(MainActivityArrangify.class, intent);
    }

    /** The launcher, swiped to a page of the start pager. */
    private MainActivityArrangify launchAt(int page) {
        MainActivityArrangify activity = launch(null);
        swipe(activity, page);
        return activity;
    }

    private static void swipe(Activity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.horizontalViewPager)).setCurrentItem(page);
        waitFor(() -> true);
    }

    /** Types into a field as a user does: the field takes the focus first. */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Focus before text: the crash test fills fields without it, and then the sign-up refusal
        // finds no error line.
        field.requestFocus();
        field.setText(text);
    }

    /** Clicks the button of the page that holds the field (the forgot and reset pages share the button id). */
    private static void clickNear(Activity activity, int fieldId, int buttonId) {
        View page = activity.findViewById(fieldId);
        // Walks up from the field to the nearest ancestor holding the button, since the forgot and
        // reset pages both use send_link.
        while (page.findViewById(buttonId) == null) {
            page = (View) page.getParent();
        }
        page.findViewById(buttonId).performClick();
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found; getNextStartedActivity
        // removes it, so each start is seen once.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static CharSequence error(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    /** Whether a Play Billing connection was started (SubscriptionManager.connect(); the library logs it). */
    private static boolean billingStarted() {
        // Reads the library's log, so tests that use it first make the BillingClient tag loggable
        // with ShadowLog.setLoggable.
        return ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(l -> l.msg.startsWith("Starting in-app billing setup"));
    }

    private static void logIn(Activity activity, String username, String password, boolean rememberMe) {
        type(activity, R.id.loginUsername, username);
        type(activity, R.id.loginPassword, password);
        ((CheckBox) activity.findViewById(R.id.rememberMe)).setChecked(rememberMe);
        activity.findViewById(R.id.loginImageButton).performClick();
    }

    /** The screen's fragment of the given kind, nested ones included. */
    private static <F extends Fragment> F fragment(FragmentManager manager, Class<F> type) {
        for (Fragment each : manager.getFragments()) {
            // Depth first: a direct match wins, otherwise child fragments are searched; null when
            // there is none.
            F found = type.isInstance(each) ? type.cast(each) : fragment(each.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sends a form and closes the last opened screen before the reply can come; waits until Volley is done with the request. */
    private void sendAndLeave(RequestQueue queue, Runnable send) {
        AtomicBoolean done = new AtomicBoolean();
        // Added before sending, so a request that finishes at once is still seen; any request
        // finished on this queue sets done.
        queue.addRequestFinishedListener(request -> done.set(true));
        send.run();
        // The screen is destroyed while the request is still in flight; the test expects its late
        // reply to be handled without a crash.
        started.get(started.size() - 1).pause().stop().destroy();
        waitFor(done::get);
    }

    private static void signUpIn(Activity activity, String username) {
        // The email is built from the username, so each name signs up with its own address.
        type(activity, R.id.signupEmail, username + "@example.com");
        type(activity, R.id.signupUsername, username);
        type(activity, R.id.signupPassword, "password1");
        activity.findViewById(R.id.signupImageButton).performClick();
    }

    @Test
    public void startShowsThePagerInTheSavedThemeAndLanguage() throws Exception {
        // Screens that earlier tests left open would be re-created by the change of night mode, and Robolectric
        // cannot re-create a past test's window: forget them.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // The theme is saved as the string "true", not as a boolean.
        prefs(R.string.user_pref_name).edit().putString("dark_theme", "true").apply();
        // No active network, so start shows the no-internet toast checked below.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivityArrangify activity = launch(null);

        assertEquals(app().getString(R.string.no_internet_available), ShadowToast.getTextOfLatestToast());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("en", prefs(R.string.lang_pref_name).getString("languageCode", null));
        ViewPager pager = activity.findViewById(R.id.horizontalViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shown(activity, R.id.signupEmail));
        // the vertical pager: sign-up, then the intro images down to the last one
        ViewPager2 vertical = activity.findViewById(R.id.verticalViewPager);
        // Index 9 is the last intro image; false skips the scroll animation, so the page is bound
        // after a single wait.
        vertical.setCurrentItem(9, false);
        waitFor(() -> true);
        RecyclerView pages = (RecyclerView) vertical.getChildAt(0);
        ImageView last = pages.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.imageView);
        assertEquals(R.drawable.arrangify_main_image9, shadowOf(last.getDrawable()).getCreatedFromResId());

        activity.onBackPressed();
        // Back on the start screen moves the task to the back instead of finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // Both the key and the value of the extra are resource strings; with it, start opens on
        // page 1, the login page.
        Intent toLogin = new Intent(app(), MainActivityArrangify.class)
                .putExtra(app().getString(R.string.display_login_message), app().getString(R.string.display_login));
        assertEquals(1, ((ViewPager) launch(toLogin).findViewById(R.id.horizontalViewPager)).getCurrentItem());
    }

    @Test
    public void menuOpensEachWebPageAndHomeReturnsToTheStart() {
        MainActivityArrangify start = launch(null);
        // items and urls are parallel: index i of one belongs to index i of the other.
        int[] items = {R.id.aboutUs, R.id.termsAndConditions, R.id.privacyPolicy, R.id.help, R.id.faq, R.id.feedback, R.id.blog};
        int[] urls = {R.string.about_us, R.string.terms_and_conditions, R.string.privacy_policy, R.string.help, R.string.faq, R.string.feedback, R.string.blog};
        for (int i = 0; i < items.length; i++) {
            shadowOf(start).clickMenuItem(items[i]);
            Intent intent = nextStarted(start);
            assertEquals(MainWebviewArrangify.class.getName(), intent.getComponent().getClassName());
            MainWebviewArrangify page = open(MainWebviewArrangify.class, intent);
            assertEquals(app().getString(urls[i]), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            // The next item, wrapping around after the last: i = 6 gives 0.
            int other = (i + 1) % items.length;
            shadowOf(page).clickMenuItem(items[other]);
            // From a web page, another item is checked only by the "url" extra of the screen it
            // starts.
            assertEquals(app().getString(urls[other]), nextStarted(page).getStringExtra("url"));
            shadowOf(page).clickMenuItem(R.id.home);
            assertEquals(MainActivityArrangify.class.getName(), nextStarted(page).getComponent().getClassName());
        }
    }

    @Test
    public void signUpRoutesANewUserToTheSubscriptionAndRefusesATakenName() {
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        MainActivityArrangify activity = launch(null);
        signUpIn(activity, "acct-new");
        waitFor(AccountJobsTest::billingStarted);
        // A group other than titanium goes to billing, so no new screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the same name again: the backend refuses it and the sign-up error line shows
        MainActivityArrangify again = launch(null);
        signUpIn(again, "acct-new");
        waitFor(() -> shown(again, R.id.signupTextView2));
        // A refused name shows only the error line, with no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // the network fails under the request: a toast
        CookieHandler.setDefault(new CookieManager() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
                throw new IOException("network down");
            }
        });
        signUpIn(again, "acct-other");
        waitFor(() -> app().getString(R.string.generic_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInRemembersTheUserAndTheNextStartGoesStraightToTheDashboard() {
        signUp("acct-login", "password1");
        // Titanium is the group that goes to the dashboard instead of to billing.
        backend.setRole("acct-login", "titanium");
        MainActivityArrangify activity = launchAt(1);
        // A wrong password first: the refusal starts nothing and saves nothing, even with remember
        // me checked.
        logIn(activity, "acct-login", "password2", true);
        waitFor(() -> shown(activity, R.id.loginTextView2));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(prefs(R.string.login_pref_name).getString("username", null));

        logIn(activity, "acct-login", "password1", true);
        Intent dashboard = nextStarted(activity);
        assertEquals(DashboardActivityArrangify.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("acct-login", dashboard.getStringExtra("username"));
        assertEquals("titanium", dashboard.getStringExtra("role"));
        // Remember me saves the password itself in the login preferences.
        assertEquals("password1", prefs(R.string.login_pref_name).getString("password", null));

        // With the saved login, a new start goes straight to the dashboard and never builds the
        // pager.
        MainActivityArrangify next = launch(null);
        Intent again = nextStarted(next);
        assertEquals(DashboardActivityArrangify.class.getName(), again.getComponent().getClassName());
        assertEquals("acct-login", again.getStringExtra("username"));
        assertNull(next.findViewById(R.id.horizontalViewPager));
    }

    @Test
    public void forgotAndResetPasswordSetANewPasswordThatLogsIn() {
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        signUp("acct-reset", "password1");
        MainActivityArrangify activity = launchAt(1);
        swipe(activity, 2);
        ViewPager pager = activity.findViewById(R.id.horizontalViewPager);
        type(activity, R.id.forgotEmail, "acct-reset@example.com");
        type(activity, R.id.forgotUsername, "acct-reset");
        // clickNear picks the send_link on the forgot page, not the one on the reset page.
        clickNear(activity, R.id.forgotUsername, R.id.send_link);
        waitFor(() -> pager.getCurrentItem() == 3);
        // The code is read from the backend's record, not from the screen.
        String code = backend.lastResetCode("acct-reset");

        // a wrong code: the refusal shows on the reset page's own error line
        type(activity, R.id.resetCode, "WRONG");
        // Both password fields match, so only the code can cause the refusal.
        type(activity, R.id.resetNewPassword, "password9");
        type(activity, R.id.resetConfirmPassword, "password9");
        clickNear(activity, R.id.resetCode, R.id.send_link);
        waitFor(() -> shown(activity, R.id.reset_password_textview2));

        type(activity, R.id.resetCode, code);
        clickNear(activity, R.id.resetCode, R.id.send_link);
        // A good reset returns to page 1, where the new password must log in.
        waitFor(() -> pager.getCurrentItem() == 1);
        logIn(activity, "acct-reset", "password9", false);
        // No titanium group was set, so a good login starts billing rather than the dashboard.
        waitFor(AccountJobsTest::billingStarted);
        assertFalse(shown(activity, R.id.loginTextView2));
    }

    @Test
    public void aReplyAfterItsScreenIsClosedIsDropped() {
        signUp("acct-gone", "password1");
        MainActivityArrangify login = launchAt(1);
        // Login, forgot password and sign-up each send a request whose screen is then closed; the
        // test passes if no reply crashes.
        sendAndLeave(fragment(login.getSupportFragmentManager(), LoginFragment.class).requestQueue,
                () -> logIn(login, "acct-gone", "password1", false));
        MainActivityArrangify forgot = launchAt(2);
        sendAndLeave(fragment(forgot.getSupportFragmentManager(), ForgotPasswordFragment.class).requestQueue, () -> {
            type(forgot, R.id.forgotEmail, "acct-gone@example.com");
            type(forgot, R.id.forgotUsername, "acct-gone");
            clickNear(forgot, R.id.forgotUsername, R.id.send_link);
        });
        MainActivityArrangify signup = launch(null);
        sendAndLeave(fragment(signup.getSupportFragmentManager(), RegisterFragment.class).requestQueue,
                () -> signUpIn(signup, "acct-gone-new"));
    }

    @Test
    public void aRecreatedStartKeepsItsImagePage() {
        ((ViewPager2) launch(null).findViewById(R.id.verticalViewPager)).setCurrentItem(9, false);
        waitFor(() -> true);
        // recreate keeps the same controller, so get(0) gives the new screen, and endScreens ends
        // it later.
        Activity activity = started.get(0).recreate().get();
        waitFor(() -> true);
        ViewPager2 vertical = activity.findViewById(R.id.verticalViewPager);
        assertEquals(9, vertical.getCurrentItem());
        ImageView last = ((RecyclerView) vertical.getChildAt(0)).findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.imageView);
        assertNotNull(last.getDrawable());
        assertEquals(R.drawable.arrangify_main_image9, shadowOf(last.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyFieldIsMarkedOnEachFormAndNothingIsSent() {
        MainActivityArrangify activity = launch(null);
        type(activity, R.id.signupEmail, "someone@example.com");
        // The username is left empty, so its layout is the one marked.
        activity.findViewById(R.id.signupImageButton).performClick();
        assertEquals(app().getString(R.string.invalid_username), error(activity, R.id.signupTextInputLayoutSignupUsername));

        swipe(activity, 1);
        type(activity, R.id.loginUsername, "someone");
        activity.findViewById(R.id.loginImageButton).performClick();
        // The password is left empty.
        assertEquals(app().getString(R.string.invalid_password), error(activity, R.id.loginTextInputLayoutPassword));

        swipe(activity, 2);
        type(activity, R.id.forgotUsername, "someone");
        clickNear(activity, R.id.forgotUsername, R.id.send_link);
        // The email is left empty.
        assertEquals(app().getString(R.string.invalid_email), error(activity, R.id.forgotTextInputLayoutEmail));

        swipe(activity, 3);
        type(activity, R.id.resetCode, "ABCD");
        type(activity, R.id.resetNewPassword, "password1");
        clickNear(activity, R.id.resetCode, R.id.send_link);
        // The confirm password is left empty.
        assertEquals(app().getString(R.string.invalid_password), error(activity, R.id.resetTextInputLayoutConfirmPassword));
        waitFor(() -> true);
        // After all four forms, nothing was sent: no toast and no new screen.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCrashOnTheSignUpPageIsReportedToTheBackend() {
        signUp("acct-crash", "password1");
        MainActivityArrangify activity = launch(null);
        // as in a new process, fields filled without taking the focus: the refusal finds no error line
        RegisterFragment.errorTextView = null;
        ((EditText) activity.findViewById(R.id.signupEmail)).setText("acct-crash@example.com");
        ((EditText) activity.findViewById(R.id.signupUsername)).setText("acct-crash");
        ((EditText) activity.findViewById(R.id.signupPassword)).setText("password1");
        // Counted before the click, so only a report caused by this click ends the wait.
        int before = backend.crashReports().size();
        activity.findViewById(R.id.signupImageButton).performClick();
        waitFor(() -> backend.crashReports().size() > before);
        assertEquals(app().getString(R.string.app_crash_error), ShadowToast.getTextOfLatestToast());
        String report = backend.crashReports().get(backend.crashReports().size() - 1);
        // "register\\t" in Java source is a backslash followed by t, not a tab; the first argument
        // is the message shown on failure.
        assertTrue(report, report.contains("register\\t") && report.contains("NullPointerException"));
    }
}
