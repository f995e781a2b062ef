/*
 * Puts an account-name row into edit mode. onClick acts only while the activity's
 * editingAccountName flag is false. It sets that flag, makes the name view accept text and styles
 * it for the dark or light theme stored in shared preferences. It then swaps the edit icon for
 * confirm and cancel icons and attaches new EditCancelListener and EditConfirmListener instances
 * that carry this row's views and name. Because the flag lives on the activity, no other row can
 * start editing until it is cleared, which EditCancelListener does.
 */
package app.filemanager.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

public final class EditDisplayNameListener implements android.view.View.OnClickListener{

	public final AccountsAdapter adapter;
	public final TextView nameView;
	public final ImageView editIcon, confirmIcon, cancelIcon;
	public final String accountName;
	public final TextInputLayout nameInputLayout;
	/**
	 * Holds the entry's group as AccountsAdapter passes it. EditConfirmListener sends it as the pk
	 * value.
	 */
	public final String accountId;

	public EditDisplayNameListener(AccountsAdapter adapter, TextView nameView, ImageView editIcon,
                            ImageView confirmIcon, ImageView cancelIcon,
                            String accountName, TextInputLayout inputLayout,
                            String accountId) {
        super();
        this.adapter = adapter;
        this.nameView = nameView;
        this.editIcon = editIcon;
        this.confirmIcon = confirmIcon;
        this.cancelIcon = cancelIcon;
        this.accountName = accountName;
        nameInputLayout = inputLayout;
        this.accountId = accountId;
    }

    @Override
	public void onClick(View v) {
        DashboardActivity activity = (DashboardActivity) adapter.context;
        // A click while any row is being edited does nothing.
        if(!activity.editingAccountName)
		{
			activity.editingAccountName = true;
			nameView.setInputType(InputType.TYPE_CLASS_TEXT);
			SharedPreferences sharedPreferences = activity
                    .getSharedPreferences(activity.getString(R.string.user_pref_name),
                            Context.MODE_PRIVATE);
		// Only the stored string "true" selects dark styling. A missing key or any other value
		// falls to the light branch, which uses the edit box background and black text.
		if ("true".equals(sharedPreferences.getString("dark_theme", null)))
        {
			nameView.setBackgroundResource(0);
            nameView.setTextColor(Color.WHITE);
		}
		else
        {
            nameView.setBackgroundResource(android.R.drawable.editbox_background);
            nameView.setTextColor(Color.BLACK);
		}
			nameView.setCursorVisible(true);
			editIcon.setVisibility(View.GONE);
			confirmIcon.setVisibility(View.VISIBLE);
			cancelIcon.setVisibility(View.VISIBLE);
			// New listeners are made on every edit start, so the confirm and cancel icons always
			// act on this row's views and name.
			cancelIcon.setOnClickListener(new EditCancelListener(nameView,
                    accountName, nameInputLayout, editIcon, confirmIcon, cancelIcon,
                    activity));
			confirmIcon.setOnClickListener(new EditConfirmListener(adapter, accountName,
                    nameView, accountId, editIcon, cancelIcon, confirmIcon,
                    nameInputLayout));
		}
	}
}
