/*
 * Forgot-password form: the user enters an email and a username and taps send. A click validates
 * both fields, shows the progress overlay and posts them as JSON to the new-password service URL;
 * the success and error listeners read this fragment's context and overlay to report the result.
 * Requests are tagged with this fragment, so they are cancelled when its view is destroyed.
 * Focusing either field, or the page becoming visible, clears any errors shown.
 */
package app.account.screens;

import android.app.Activity;
import android.content.Context;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.topaz.R;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    public Pattern emailPattern;
    public Context context;
    public RequestQueue requestQueue;
    public FrameLayout progressHolder;
    public TextInputLayout emailLayout;
    public TextInputLayout usernameLayout;

    public ForgotPasswordFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        emailPattern = Pattern.compile("^.+[@]{1}.+[\\.]{1}[^\\.]+$");

        // Each created view gets its own request queue, and onDestroyView cancels this fragment's
        // requests on it.
        requestQueue = Volley.newRequestQueue(inflater.getContext());

        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        progressHolder = view.findViewById(R.id.progressBarHolder);
        // The overlay starts hidden and is shown only while a request is pending.
        progressHolder.setVisibility(View.GONE);

        EditText email_et = view.findViewById(R.id.forgotEmail);
        email_et.setOnFocusChangeListener(this);

        EditText username_et = view.findViewById(R.id.forgotUsername);
        username_et.setOnFocusChangeListener(this);

        ImageButton sendBtn = view.findViewById(R.id.send_link);
        sendBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Fields are looked up in the activity rather than in this view, so this fragment's layout
        // must be in the activity's current hierarchy.
        final Activity activity = this.requireActivity();
        final TextView emailTV = activity.findViewById(R.id.forgotEmail);
        final TextView usernameTV = activity.findViewById(R.id.forgotUsername);

        String email = emailTV.getText().toString();
        String username = usernameTV.getText().toString();

        emailLayout = activity.findViewById(R.id.forgotTextInputLayoutEmail);
        // Email is checked first, and each failure returns at once, so a click sets at most one
        // error. Whitespace-only input fails as empty; other input must also match the pattern.
        if (TextUtils.isEmpty(email.trim())) {
            emailLayout.setError(getString(R.string.invalid_email));
            return;
        } else if (!emailPattern.matcher(email).matches()) {
            emailLayout.setError(getString(R.string.incorrect_email));
            return;
        } else {
            emailLayout.setError(null);
        }

        // The username is checked only after the email passes, and whitespace-only input counts as
        // empty.
        usernameLayout = activity.findViewById(R.id.forgotTextInputLayoutUsername);
        if (TextUtils.isEmpty(username.trim())) {
            usernameLayout.setError(getString(R.string.invalid_username));
            return;
        } else {
            usernameLayout.setError(null);
        }

        if (null != progressHolder) {
            progressHolder.setVisibility(View.VISIBLE);
        }

        String url = getString(R.string.newpassword_service_url);
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("username", username);
            requestBody.put("email", email);
        } catch (JSONException e) {
            TextView forgot_password_textview = activity.findViewById(R.id.forgot_password_textview2);
            forgot_password_textview.setVisibility(View.VISIBLE);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                new ForgotPasswordSuccessListener(this), new ForgotPasswordErrorListener(this));
        // Waits up to 60 seconds per attempt and retries once, using Volley's default backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onDestroyView cancel this request if the view goes away before the reply
        // arrives.
        jsonObjectRequest.setTag(this);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        requestQueue.cancelAll(this);
        super.onDestroyView();
    }

    /**
     * Focusing either field hides the failure text and clears both layouts' errors; the layouts
     * stay null until the first click looks them up.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            TextView forgot_password_textview = requireActivity().findViewById(R.id.forgot_password_textview2);
            forgot_password_textview.setVisibility(View.GONE);

            if (null != emailLayout)
                emailLayout.setError(null);
            if (null != usernameLayout)
                usernameLayout.setError(null);
        }
    }

    /**
     * When the page becomes visible, detaching and re-attaching this fragment in one transaction
     * recreates its view; any errors still set are then cleared.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.detach(this);
            fragmentTransaction.attach(this);
            fragmentTransaction.commit();

            if (null != emailLayout)
                emailLayout.setError(null);
            if (null != usernameLayout)
                usernameLayout.setError(null);
        }

    }
}
