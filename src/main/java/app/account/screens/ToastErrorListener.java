/*
 * Volley error callback for sign-up: any failure shows the generic error text as a long toast on
 * the given activity and then hides the register fragment's progress bar. The error's details are
 * not read.
 */
package app.account.screens;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.topaz.R;

public final class ToastErrorListener implements Response.ErrorListener {
    public final RegisterFragment fragment;
    public final Activity activity;

    public ToastErrorListener(final RegisterFragment fragment, final Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, fragment.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        fragment.hideProgressBar();
    }
}
