/*
 * Handles a reset-password reply of the form {"result": {"success": ...}}. A success value that
 * parses to true, ignoring case, moves the horizontal pager two pages back. Anything else,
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

public final class ResetPasswordSuccessListener implements com.android.volley.Response.Listener<JSONObject> {
    public final ResetPasswordFragment fragment;

    public ResetPasswordSuccessListener(final ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(final JSONObject response) {
        boolean success = false;
        try {
            JSONObject result = (JSONObject) response.get("result");

            success = Boolean.parseBoolean(result.getString("success"));
        } catch (JSONException e) {
            TextView reset_password_textview = ((Activity) fragment.context).findViewById(R.id.reset_password_textview2);
            reset_password_textview.setVisibility(View.VISIBLE);
        }


        if (success) {
            ViewPager viewPager = fragment.requireActivity().findViewById(R.id.horizontalViewPager);
            // Two pages back, so from page 4 the pager goes to page 2.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 2);
        } else {
            TextView reset_password_textview = ((Activity) fragment.context).findViewById(R.id.reset_password_textview2);
            reset_password_textview.setVisibility(View.VISIBLE);
        }

        if (null != fragment.progressBarHolder) {
            fragment.progressBarHolder.setVisibility(View.GONE);
        }
    }
}
