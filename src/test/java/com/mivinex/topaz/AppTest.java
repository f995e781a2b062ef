package com.mivinex.topaz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.backend.BackendServer;

/** Base of the app's tests: the backend stand-in on the port the app's URLs name, and waiting for its answers. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
    protected static BackendServer backend;

    /** Loads the backend outside Robolectric's sandboxes, so that every sandbox shares the one server on the port. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Keeps stubs.backend out of each sandbox's class loader. Every sandbox then sees the
            // same BackendServer class, so the property key at 49 matches and the cast there does
            // not fail with ClassCastException.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("stubs.backend").build();
        }
    }

    protected AppTest() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // The system properties object is shared by all sandboxes. Locking on it means only the
        // first test class to get here starts the server; the others reuse it.
        synchronized (System.getProperties()) {
            backend = (BackendServer) System.getProperties().get(BackendServer.class);
            if (backend == null) {
                try {
                    // 8765 must match the URLs in signUp, in BillingJobsTest.post and in the app.
                    // A second server on the same port could not start, so this runs at most once
                    // per JVM.
                    backend = BackendServer.start(8765, Files.createTempDirectory("backend").toFile());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                System.getProperties().put(BackendServer.class, backend);
            }
        }
    }

    /** Signs a user up at the backend as the app does, leaving the session cookie in a fresh default cookie store. */
    protected static void signUp(String username, String password) {
        try {
            // A fresh default store drops any earlier user's session, so HttpURLConnection sends
            // no cookie and keeps only the one this sign-up sets.
            CookieHandler.setDefault(new CookieManager());
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/signup_service").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Username and password go into the JSON unescaped, so they must hold no quote or
            // backslash.
            String body = "{\"email\":\"" + username + "@example.com\",\"username\":\"" + username + "\",\"password\":\"" + password + "\"}";
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            // Any answer but 200 fails the test, including a username that is already taken.
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("sign-up refused: " + connection.getResponseCode());
            }
            connection.getInputStream().close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts another site's cookie before the session cookie in the default store; returns the session cookie. */
    protected static java.net.HttpCookie anotherSitesCookieFirst() {
        java.net.CookieStore store = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
        // Assumes the session cookie is the first in the store, as it is right after signUp. An
        // empty store throws IndexOutOfBoundsException.
        java.net.HttpCookie session = store.getCookies().get(0);
        // Removed and added back after the other cookie, so the session cookie comes second in
        // store order.
        store.remove(null, session);
        store.add(java.net.URI.create("http://media.example.com/"), new java.net.HttpCookie("lang", "en"));
        store.add(java.net.URI.create("http://127.0.0.1:8765/"), session);
        return session;
    }

    /** Runs the main looper until the condition holds (the backend answers on Volley's own threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // 15 seconds in all, polled every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Volley hands answers to the main looper. Idling runs them, and the sleep gives the
            // network threads time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs the tasks posted in the same pass that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews (buttons and fields included) under a view. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped; the order is depth-first, parent before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
