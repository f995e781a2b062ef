/*
 * Sends a rename of an account's display name. onClick reads the edited text, builds a GET URL
 * with name, value and pk query parameters, shows progress and adds a Volley request to the
 * activity's requestQueue. RenameAccountResponseCallback receives the old and new names together
 * with the edit widgets to handle the reply, and DashboardErrorCallback handles failures. The
 * keyboard is hidden as soon as the request is queued, before any response arrives.
 */
package app.filemanager.adapter;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.dashboard.handlers.DashboardErrorCallback;
import app.dashboard.handlers.RenameAccountResponseCallback;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public final class EditConfirmListener implements android.view.View.OnClickListener {

	public final AccountsAdapter adapter;
	public final String accountName;
	public final TextView nameView;
	public final ImageView editIcon, cancelIcon, confirmIcon;
	public final TextInputLayout nameInputLayout;
	public final String accountId;

	public EditConfirmListener(AccountsAdapter adapter, String accountName, TextView nameView,
						String accountId, ImageView editIcon, ImageView cancelIcon,
						ImageView confirmIcon, TextInputLayout nameInputLayout) {
		super();
		this.adapter = adapter;
		this.accountName = accountName;
		this.nameView = nameView;
		this.accountId = accountId;
		this.editIcon = editIcon;
		this.cancelIcon = cancelIcon;
		this.confirmIcon = confirmIcon;
		this.nameInputLayout = nameInputLayout;
	}

    @Override
    public void onClick(View v) {
        // The cast only works when the adapter was built with a DashboardActivity context.
        DashboardActivity activity = (DashboardActivity) adapter.context;
        String newName = nameView.getText().toString();
        JSONObject body = new JSONObject();
        try {
            body.put("name", accountName);
            body.put("value", newName);
            body.put("pk", accountId);
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }
        // The name and value are URI-encoded. For example, renaming "My Drive" to "Work" appends
        // "?name=My%20Drive&value=Work&pk=" and then accountId, which holds the entry's group.
        String url = activity.getString(R.string.edit_display_name_url) + "?name=" + Uri.encode(accountName)
                + "&value=" + Uri.encode(newName) + "&pk=" + accountId;
        activity.showProgress();
        Request request = new JsonObjectRequest(Request.Method.GET, url, null,
                new RenameAccountResponseCallback(activity, accountName, newName, nameInputLayout,
                        editIcon, cancelIcon, confirmIcon),
                new DashboardErrorCallback(activity));
        // The initial timeout is 2000 ms with one retry. Volley adds timeout times the multiplier
        // on each retry, so with 1.0 the retry waits 4000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0F));
        activity.requestQueue.add(request);
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                nameView.getWindowToken(), 0);
    }
}
