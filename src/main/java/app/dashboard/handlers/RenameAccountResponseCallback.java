/*
 * Handles the server's answer to renaming an account row and updates that row's editing widgets.
 * Unlike the account-add handlers, it reads success and errorMessage at the top level of the
 * response. On success it renames locally, refreshes the adapter and locks the field; on failure
 * it shows the server's error under the field. Whatever the outcome, the finally block clears
 * editingAccountName and hides progress, so the dashboard leaves edit mode.
 */
package app.dashboard.handlers;

import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class RenameAccountResponseCallback implements com.android.volley.Response.Listener {
    public final DashboardActivity activity;
    /**
     * accountName is the new name passed to renameAccount once the server accepts it.
     */
    public final String accountName;
    public final String provider;
    /**
     * The input layout and three icons belong to the row being edited; they are captured at
     * request time so the reply updates that same row.
     */
    public final TextInputLayout inputLayout;
    public final ImageView doneIcon;
    public final ImageView editIcon;
    public final ImageView cancelIcon;

    public RenameAccountResponseCallback(DashboardActivity activity, String accountName, String provider, TextInputLayout inputLayout, ImageView doneIcon, ImageView editIcon, ImageView cancelIcon) {
        this.activity = activity;
        this.accountName = accountName;
        this.provider = provider;
        this.inputLayout = inputLayout;
        this.doneIcon = doneIcon;
        this.editIcon = editIcon;
        this.cancelIcon = cancelIcon;
    }

    @Override
    public final void onResponse(Object obj) {
        DashboardActivity activity = this.activity;
        String accountName = this.accountName;
        String provider = this.provider;
        TextInputLayout inputLayout = this.inputLayout;
        ImageView doneIcon = this.doneIcon;
        ImageView editIcon = this.editIcon;
        ImageView cancelIcon = this.cancelIcon;
        JSONObject response = (JSONObject) obj;
        try {
            activity.hideProgress();
            // getBoolean throws JSONException when "success" is missing or not boolean-like; the
            // throw is logged below and the row keeps its current state.
            boolean success = response.getBoolean("success");
            if (success) {
                activity.renameAccount(accountName, provider);
                activity.adapter.notifyDataSetChanged();
                TextView textView = (TextView) inputLayout.findViewById(R.id.accountName);
                // TYPE_NULL turns off keyboard input, so the field becomes read-only again after
                // the rename.
                textView.setInputType(InputType.TYPE_NULL);
                // The done icon is shown and the edit and cancel icons are hidden to mark the
                // rename as finished.
                doneIcon.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.GONE);
                cancelIcon.setVisibility(View.GONE);
                inputLayout.setError(null);
                inputLayout.setErrorEnabled(false);
            } else {
                String errorMessage = response.getString("errorMessage");
                inputLayout.setErrorEnabled(true);
                // The error stays enabled until a later successful rename clears it.
                inputLayout.setError(errorMessage);
            }
        } catch (JSONException e) {
            String message = e.getMessage() == null ? "null" : e.getMessage();
            Log.v("DashboardActivity", message);
        } finally {
            // Cleared even after a failure or a parse error, so the user can start another edit.
            activity.editingAccountName = false;
            activity.hideProgress();
        }
    }
}
