/*
 * Runs the sign-up screen. It checks email, username and password, then posts them with the device
 * type and app version as JSON through its own Volley queue. The reply goes to
 * RegisterResponseListener or ToastErrorListener, which receive this fragment and the activity.
 * The error text view and the three input layouts sit in static fields, filled in by attemptSignup
 * and onFocusChange, so the static clearErrors can reset them from another screen without an
 * instance. reportCrash posts an error report through the same queue without a tag, so
 * onDestroyView's cancel does not reach it.
 */
package app.account.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Static so clearErrors can reach it. Holds the view from the most recent lookup and stays
     * null until a field gains focus or attemptSignup's JSON failure branch sets it.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView errorTextView;
    /**
     * Each layout stays null until attemptSignup reaches its check, since a layout is looked up
     * only just before it is checked.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextInputLayout emailLayout;
    @SuppressLint("StaticFieldLeak")
    public static TextInputLayout usernameLayout;
    @SuppressLint("StaticFieldLeak")
    public static TextInputLayout passwordLayout;
    public FrameLayout progressBarHolder;
    public RequestQueue requestQueue;
    public Context context;
    /**
     * Compiled in onCreateView, so attemptSignup depends on the view having been created first.
     */
    public Pattern emailPattern;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emailPattern = Pattern.compile(
                "^.+[@]{1}.+[\\.]{1}[^\\.]+$");
        requestQueue = Volley.newRequestQueue(inflater.getContext());
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        progressBarHolder = view.findViewById(R.id.progressBarHolder);
        progressBarHolder.setVisibility(View.GONE);
        EditText editTextEmail = view.findViewById(R.id.signupEmail);
        editTextEmail.setOnFocusChangeListener(this);
        EditText editTextUsername = view.findViewById(R.id.signupUsername);
        editTextUsername.setOnFocusChangeListener(this);
        EditText editTextPassword = view.findViewById(R.id.signupPassword);
        editTextPassword.setOnFocusChangeListener(this);
        // The Enter key on the password field is handled by EnterKeyListener, which is given this
        // fragment.
        editTextPassword.setOnKeyListener(new EnterKeyListener(this));
        ImageButton imageButtonSignup = view.findViewById(R.id.signupImageButton);
        // With the button not focusable, a tap leaves focus where it is, so it does not fire
        // onFocusChange on a field.
        imageButtonSignup.setFocusable(false);
        imageButtonSignup.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        attemptSignup();
    }

    public final void attemptSignup() {
        Activity mainActivity = requireActivity();
        TextView textViewUsername = mainActivity.findViewById(R.id.signupUsername);
        TextView textViewEmailId = mainActivity.findViewById(R.id.signupEmail);
        TextView textViewPassword = mainActivity.findViewById(R.id.signupPassword);
        String email = textViewEmailId.getText().toString();
        String username = textViewUsername.getText().toString();
        String password = textViewPassword.getText().toString();
        // Read before any check runs; it is an empty string if the package lookup fails.
        String appVersion = getAppVersion(mainActivity);
        emailLayout = mainActivity.findViewById(R.id.signupTextInputLayoutSignupEmail);
        // Email is checked first. Blank input gets invalid_email and any non-matching text gets
        // incorrect_email; each failure returns before later fields are checked.
        if (TextUtils.isEmpty(email.trim())) {
            emailLayout.setError(getString(R.string.invalid_email));
            return;
        } else if (!emailPattern.matcher(email).matches()) {
            emailLayout.setError(getString(R.string.incorrect_email));
            return;
        } else {
            emailLayout.setError(null);
        }
        usernameLayout = mainActivity.findViewById(R.id.signupTextInputLayoutSignupUsername);
        if (TextUtils.isEmpty(username.trim())) {
            usernameLayout.setError(getString(R.string.invalid_username));
            return;
        } else {
            usernameLayout.setError(null);
        }
        passwordLayout = mainActivity.findViewById(R.id.signupTextInputLayoutSignupPassword);
        // Here the length test uses the trimmed password, so " abcdef " (8 characters, 6 after
        // trimming) is rejected.
        if (TextUtils.isEmpty(password.trim()) || password.trim().length() < 7) {
            passwordLayout.setError(getString(R.string.invalid_password));
            return;
        } else {
            passwordLayout.setError(null);
        }
        String url = getString(R.string.signup_service_url);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("email", email);
            jsonParams.put("username", username);
            jsonParams.put("password", password);
            jsonParams.put("device_type", "android");
            jsonParams.put("app_version", appVersion);
        } catch (JSONException e) {
            errorTextView = requireActivity().findViewById(R.id.signupTextView2);
            errorTextView.setVisibility(View.VISIBLE);
        }
        if (progressBarHolder != null) {
            progressBarHolder.setVisibility(View.VISIBLE);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonParams, new RegisterResponseListener(this, username, mainActivity), new ToastErrorListener(this, mainActivity));
        // Zero retries and a zero initial timeout are handed to Volley, with backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        // Tagged so onDestroyView's cancelAll(this) can drop it.
        request.setTag(this);
        requestQueue.add(request);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Refreshes the static error view reference from the activity each time a field gains
            // focus.
            errorTextView = requireActivity().findViewById(R.id.signupTextView2);
            errorTextView.setVisibility(View.GONE);
            if (emailLayout != null)
                emailLayout.setError(null);
            if (usernameLayout != null)
                usernameLayout.setError(null);
            if (passwordLayout != null)
                passwordLayout.setError(null);
        }
    }

    public void hideProgressBar() {
        if (progressBarHolder != null)
            progressBarHolder.setVisibility(View.GONE);
    }

    public void navigateToDashboard(String username, String role) {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("role", role);
        startActivity(intent);
    }

    /**
     * Returns the versionName of this app's own package, or "" when the package manager throws
     * NameNotFoundException.
     */
    public String getAppVersion(Activity mainActivity) {
        String appVersion = "";
        try {
            PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return appVersion;
    }

    /**
     * Sends error and message joined by a tab as stackTrace: "IOException" and "timeout" give
     * "IOException\ttimeout". It needs the fragment attached for requireActivity, and onCreateView
     * to have created requestQueue.
     */
    public void reportCrash(String error, String message){
        Activity activity = requireActivity();
        String url = getString(R.string.crash_report_url);
        String appVersion = getAppVersion(activity);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("deviceType", "android");
            jsonParams.put("appVersion", appVersion);
            jsonParams.put("stackTrace", error + "\t" + message);
        } catch (JSONException ignored) {
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonParams, new NoOpSuccessListener(), new NoOpErrorListener());
        // Same 60 s timeout and single retry as the login request.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        requestQueue.add(request);
    }

    /**
     * Static so AuthPagerFragment can call it on a pager visibility change. Each target is skipped
     * while it is still null.
     */
    public static void clearErrors(){
        if (errorTextView != null)
            errorTextView.setVisibility(View.GONE);
        if (emailLayout != null)
            emailLayout.setError(null);
        if (usernameLayout != null)
            usernameLayout.setError(null);
        if (passwordLayout != null)
            passwordLayout.setError(null);
    }

    @Override
    public void onDestroyView() {
        // Cancels only requests tagged with this fragment.
        requestQueue.cancelAll(this);
        super.onDestroyView();
    }
}
