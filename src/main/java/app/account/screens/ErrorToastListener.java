/*
 * Volley error callback for the login screen: it hides the fragment's progress bar, shows the
 * generic error text as a long toast on the fragment's activity, then hides the progress bar
 * again.
 */
package app.account.screens;

import android.widget.Toast;

import com.android.volley.VolleyError;

import com.mivinex.topaz.R;

public final class ErrorToastListener implements com.android.volley.Response.ErrorListener {
    public final LoginFragment fragment;

    public ErrorToastListener(final LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.hideProgressBar();

        Toast.makeText(fragment.requireActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        fragment.hideProgressBar();
    }
}
