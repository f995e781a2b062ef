/*
 * Handles a failed forgot-password request by hiding the progress overlay, when there is one, and
 * showing the failure text. The fragment's stored context is cast to an Activity to find that
 * view, so the fragment must be attached.
 */
package app.account.screens;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.mivinex.topaz.R;

public final class ForgotPasswordErrorListener implements com.android.volley.Response.ErrorListener {
    public final ForgotPasswordFragment fragment;

    public ForgotPasswordErrorListener(final ForgotPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (null != fragment.progressHolder) {
            fragment.progressHolder.setVisibility(View.GONE);
        }
        TextView forgot_password_textview = ((Activity) fragment.context).findViewById(R.id.forgot_password_textview2);
        forgot_password_textview.setVisibility(View.VISIBLE);
    }
}
