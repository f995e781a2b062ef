/*
 * Handles a failed reset-password request by hiding the progress overlay, when there is one, and
 * showing the failure text. The fragment's stored context is cast to an Activity to find that
 * view, so the fragment must be attached.
 */
package app.account.screens;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.mivinex.topaz.R;

public final class ResetPasswordErrorListener implements com.android.volley.Response.ErrorListener {
    public final ResetPasswordFragment fragment;

    public ResetPasswordErrorListener(final ResetPasswordFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (null != fragment.progressBarHolder) {
            fragment.progressBarHolder.setVisibility(View.GONE);
        }
        TextView reset_password_textview = ((Activity) fragment.context).findViewById(R.id.reset_password_textview2);
        reset_password_textview.setVisibility(View.VISIBLE);
    }
}
