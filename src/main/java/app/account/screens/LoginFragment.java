/*
 * Runs the login screen. It checks the entered username and password, posts them as JSON through a
 * Volley queue created with the view, and hands the reply to LoginSuccessListener or
 * ErrorToastListener, both of which are given this fragment. navigateToDashboard and
 * hideProgressBar are the public hooks for that outcome. attemptLogin caches the two input layouts
 * in fields so that later focus and visibility changes can clear their errors. onAttach must run
 * before navigateToDashboard, because it supplies the context used to build the dashboard intent.
 */
package app.account.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Overlay shown while a request is in flight; it starts hidden and is hidden again by
     * hideProgressBar.
     */
    public FrameLayout progressBarHolder;
    /**
     * Created afresh in each onCreateView. Requests added to it carry this fragment as their tag,
     * so onDestroyView can cancel them.
     */
    public RequestQueue requestQueue;
    public Context context;
    /**
     * Null until the first attemptLogin, so the error-clearing paths check for null before using
     * these layouts.
     */
    public TextInputLayout usernameLayout;
    public TextInputLayout passwordLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Night mode is on only when the stored dark_theme value is exactly the string "true". A
        // missing key falls back to "" and gives MODE_NIGHT_NO.
        AppCompatDelegate.setDefaultNightMode(Objects.equals(requireActivity().getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE).getString("dark_theme", ""), "true") ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        // Installs a new process-wide cookie store before any request, so cookies set by the login
        // reply are kept for later HttpURLConnection traffic. Each rebuild of the view replaces
        // the store and drops earlier cookies.
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        requestQueue = Volley.newRequestQueue(inflater.getContext());
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        EditText editTextUsername = view.findViewById(R.id.loginUsername);
        editTextUsername.setOnFocusChangeListener(this);
        EditText editTextPassword = view.findViewById(R.id.loginPassword);
        editTextPassword.setOnFocusChangeListener(this);
        // The keyboard's editor action on the password field is routed through EditorDoneListener,
        // which is handed this fragment.
        editTextPassword.setOnEditorActionListener(new EditorDoneListener(this));
        progressBarHolder = view.findViewById(R.id.progressBarHolder);
        progressBarHolder.setVisibility(View.GONE);
        ImageButton imageButtonLogin = view.findViewById(R.id.loginImageButton);
        imageButtonLogin.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        Activity mainActivity = (Activity) context;
        // Writes "en" as the language code only when none is stored yet, so an existing choice is
        // never overwritten.
        String languageCode = mainActivity.getSharedPreferences(getString(R.string.lang_pref_name), Context.MODE_PRIVATE).getString("languageCode", null);
        if (languageCode == null) {
            mainActivity.getSharedPreferences(getString(R.string.lang_pref_name), Context.MODE_PRIVATE)
                    .edit()
                    .putString("languageCode", "en")
                    .apply();
        }
    }

    @Override
    public void onClick(View v) {
        attemptLogin();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The general error text is found through the activity, not through this fragment's
            // own view.
            TextView textViewError = requireActivity().findViewById(R.id.loginTextView2);
            textViewError.setVisibility(View.GONE);
            if (usernameLayout != null)
                usernameLayout.setError(null);
            if (passwordLayout != null)
                passwordLayout.setError(null);
        }
    }

    @Override
    public void onDestroyView() {
        requestQueue.cancelAll(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Detaching and re-attaching in one transaction tears down and recreates this fragment's
        // view. onCreateView therefore runs again, giving empty inputs and a fresh request queue.
        if (isVisibleToUser) {
            // Runs a new transaction on this fragment through its manager
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.detach(this);
            transaction.attach(this);
            transaction.commit();
            if (usernameLayout != null)
                usernameLayout.setError(null);
            if (passwordLayout != null)
                passwordLayout.setError(null);
        }
    }

    public void attemptLogin() {
        Activity mainActivity = requireActivity();
        TextView textViewUsername = mainActivity.findViewById(R.id.loginUsername);
        TextView textViewPassword = mainActivity.findViewById(R.id.loginPassword);
        String username = textViewUsername.getText().toString();
        String password = textViewPassword.getText().toString();
        usernameLayout = mainActivity.findViewById(R.id.loginTextInputLayoutUsername);
        // Checks stop at the first failure. A username of only spaces counts as blank, so it sets
        // the error and returns before the password is looked at.
        if (TextUtils.isEmpty(username.trim())) {
            usernameLayout.setError(getString(R.string.invalid_username));
            return;
        } else {
            usernameLayout.setError(null);
        }
        passwordLayout = mainActivity.findViewById(R.id.loginTextInputLayoutPassword);
        // The password must be non-blank and at least 7 characters counted untrimmed. " abcdef" (7
        // characters) passes, while "abcdef" (6) fails.
        if (TextUtils.isEmpty(password.trim()) || password.length() < 7) {
            passwordLayout.setError(getString(R.string.invalid_password));
            return;
        } else {
            passwordLayout.setError(null);
        }
        String url = getString(R.string.login_service_url);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("username", username);
            jsonParams.put("password", password);
        } catch (JSONException e) {
            TextView textView = mainActivity.findViewById(R.id.loginTextView2);
            textView.setVisibility(View.VISIBLE);
        }
        if (progressBarHolder != null) {
            // bringToFront keeps the overlay drawn above the form while the request runs.
            progressBarHolder.bringToFront();
            progressBarHolder.setVisibility(View.VISIBLE);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonParams, new LoginSuccessListener(this, username, password), new ErrorToastListener(this));
        // 60 s timeout with one retry. With backoff multiplier 1, Volley doubles the timeout for
        // the retry, to 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        // The tag is what lets onDestroyView's cancelAll(this) drop this request when the view
        // goes away.
        request.setTag(this);
        requestQueue.add(request);
    }

    public void navigateToDashboard(String username, String role) {
        // Uses the context saved in onAttach, and passes username and role as intent extras.
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("role", role);
        startActivity(intent);
    }

    public void hideProgressBar() {
        if (progressBarHolder != null)
            progressBarHolder.setVisibility(View.GONE);
    }
}
