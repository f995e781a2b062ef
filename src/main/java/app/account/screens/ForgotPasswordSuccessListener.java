/*
 * Handles a forgot-password reply of the form {"result": {"success": ...}}. A success value that
 * parses to true, ignoring case, moves the horizontal pager one page forward. Anything else,
 * including a missing field, shows the failure text, and the progress overlay is hidden in every
 * case.
 */
package app.account.screens;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivinex.topaz.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ForgotPasswordSuccessListener implements com.android.volley.Response.Listener<JSONObject> {
    public final ForgotPasswordFragment fragment;

    public ForgotPasswordSuccessListener(final ForgotPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(final JSONObject response) {
        boolean success = false;
        try {
            JSONObject result = (JSONObject) response.get("result");

            // getString turns a JSON boolean true into "true", so both true and "true" count as
            // success.
            success = Boolean.parseBoolean(result.getString("success"));
        } catch (JSONException e) {
            TextView forgot_password_textview = ((Activity) fragment.context).findViewById(R.id.forgot_password_textview2);
            forgot_password_textview.setVisibility(View.VISIBLE);
        }


        if (success) {
            ViewPager viewPager = fragment.requireActivity().findViewById(R.id.horizontalViewPager);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            TextView forgot_password_textview = ((Activity) fragment.context).findViewById(R.id.forgot_password_textview2);
            forgot_password_textview.setVisibility(View.VISIBLE);
        }

        if (null != fragment.progressHolder) {
            fragment.progressHolder.setVisibility(View.GONE);
        }
    }
}
