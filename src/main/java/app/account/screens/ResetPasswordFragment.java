/*
 * Runs the password reset screen. A click on the send button checks a reset code and a new
 * password typed twice, then posts all three as JSON through a Volley queue created with the view.
 * The outcome goes to ResetPasswordSuccessListener or ResetPasswordErrorListener, both given this
 * fragment. The click handler caches the three input layouts so that later focus and visibility
 * changes can clear their errors. Requests are tagged with the fragment and cancelled in
 * onDestroyView.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Starts hidden; it is shown once every check in onClick has passed.
     */
    public FrameLayout progressBarHolder;
    public RequestQueue requestQueue;
    public Context context;
    /**
     * These layouts are null until onClick reaches the matching check, which is why every clearing
     * path tests for null.
     */
    public TextInputLayout codeLayout;
    public TextInputLayout newPasswordLayout;
    public TextInputLayout confirmPasswordLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new queue per view. Only requests tagged with this fragment are cancelled when the
        // view is destroyed.
        requestQueue = Volley.newRequestQueue(inflater.getContext());
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        progressBarHolder = view.findViewById(R.id.progressBarHolder);
        progressBarHolder.setVisibility(View.GONE);
        EditText editTextCode = view.findViewById(R.id.resetCode);
        editTextCode.setOnFocusChangeListener(this);
        EditText editTextNewPswd = view.findViewById(R.id.resetNewPassword);
        editTextNewPswd.setOnFocusChangeListener(this);
        EditText editTextConfirmPswd = view.findViewById(R.id.resetConfirmPassword);
        editTextConfirmPswd.setOnFocusChangeListener(this);
        ImageButton buttonSend = view.findViewById(R.id.send_link);
        buttonSend.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        requestQueue.cancelAll(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Detaching and re-attaching in one transaction recreates this fragment's view, so
        // onCreateView runs again with empty fields and a fresh request queue.
        if (isVisibleToUser) {
            // Runs a new transaction on this fragment through its manager
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.detach(this);
            transaction.attach(this);
            transaction.commit();
            if (codeLayout != null)
                codeLayout.setError(null);
            if (newPasswordLayout != null)
                newPasswordLayout.setError(null);
            if (confirmPasswordLayout != null)
                confirmPasswordLayout.setError(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in a fixed order (code, new password, confirmation, match) and stop at the
        // first failure. All lookups go through the activity rather than this fragment's view.
        Activity mainActivity = requireActivity();
        TextView textViewCode = mainActivity.findViewById(R.id.resetCode);
        TextView textViewConfirmPswd = mainActivity.findViewById(R.id.resetConfirmPassword);
        TextView textViewNewPswd = mainActivity.findViewById(R.id.resetNewPassword);
        String code = textViewCode.getText().toString();
        String newPassword = textViewNewPswd.getText().toString();
        String confirmPassword = textViewConfirmPswd.getText().toString();
        codeLayout = mainActivity.findViewById(R.id.resetTextInputLayoutCode);
        if (TextUtils.isEmpty(code.trim())) {
            codeLayout.setError(getString(R.string.invalid_code));
            return;
        } else {
            codeLayout.setError(null);
        }
        newPasswordLayout = mainActivity.findViewById(R.id.resetTextInputLayoutNewPassword);
        // Length is counted on the untrimmed text: "abcdefg" (7) passes, while "abcdef" (6) fails.
        if (TextUtils.isEmpty(newPassword.trim()) || newPassword.length() < 7) {
            newPasswordLayout.setError(getString(R.string.invalid_password));
            return;
        } else {
            newPasswordLayout.setError(null);
        }
        confirmPasswordLayout = mainActivity.findViewById(R.id.resetTextInputLayoutConfirmPassword);
        if (TextUtils.isEmpty(confirmPassword.trim()) || confirmPassword.length() < 7) {
            confirmPasswordLayout.setError(getString(R.string.invalid_password));
            return;
        } else {
            confirmPasswordLayout.setError(null);
        }
        // "abcdefg" and "abcdefh" both pass the length checks but differ. This returns with
        // invalid_confirm_password on the confirmation field, and nothing is sent.
        if (!confirmPassword.equals(newPassword)) {
            confirmPasswordLayout.setError(getString(R.string.invalid_confirm_password));
            return;
        }
        // The overlay appears before the JSON body is built, whereas the login and sign-up screens
        // show it after.
        if (progressBarHolder != null) {
            progressBarHolder.setVisibility(View.VISIBLE);
        }
        String url = getString(R.string.resetpassword_service_url);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("code", code);
            jsonParams.put("newPassword", newPassword);
            jsonParams.put("confirmPassword", confirmPassword);
        } catch (JSONException e) {
            TextView textView = mainActivity.findViewById(R.id.reset_password_textview2);
            textView.setVisibility(View.VISIBLE);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonParams, new ResetPasswordSuccessListener(this), new ResetPasswordErrorListener(this));
        // 60 s timeout with one retry. With multiplier 1, Volley doubles the timeout for the
        // retry, to 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        // The tag ties the request to this fragment for onDestroyView's cancelAll.
        request.setTag(this);
        requestQueue.add(request);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Hides the general error text, found through the activity, whenever any field gains
            // focus.
            TextView textViewError = requireActivity().findViewById(R.id.reset_password_textview2);
            textViewError.setVisibility(View.GONE);
            if (codeLayout != null)
                codeLayout.setError(null);
            if (newPasswordLayout != null)
                newPasswordLayout.setError(null);
            if (confirmPasswordLayout != null)
                confirmPasswordLayout.setError(null);
        }
    }
}
