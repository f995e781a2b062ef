/*
 * Renders each account entry as a dashboard row. getView inflates the row layout or reuses a
 * recycled one, hides the six provider icons and the edit controls, then shows the one icon that
 * matches the entry's group. It then attaches click listeners that carry this adapter, the entry's
 * name and its group. The adapter keeps the context, user name and role so those listeners can
 * reach the dashboard activity and pass the user on to the file manager. Editing, opening,
 * reauthenticating and removing are all handled in the listener classes, not here.
 */
package app.filemanager.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.topaz.R;

import java.util.ArrayList;

public class AccountsAdapter extends ArrayAdapter<NamedEntry> {
	/**
	 * The listeners cast this context to DashboardActivity, so the adapter must be built with that
	 * activity for their clicks to work.
	 */
	public final Context context;
	public final String userName, role;

	public AccountsAdapter(
			Context context
			, ArrayList<NamedEntry> entries
			, String userName
			, String role
	) {
		super(context, 0, entries);
		this.context = context;
		this.userName = userName;
		this.role = role;
	}

    @Override
	public View getView(
			final int position
			, View convertView
			, ViewGroup parent
	) {
		NamedEntry entry = getItem(position);
		final String name = entry.name;
		final String group = entry.group;

		// Rows are recycled, so every visibility below is reset before the group decides what to
		// show. Without the reset, a row could keep a previous entry's icon or its edit controls.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.dashboard_accounts_list_item, parent, false);
		}
		ImageView gdriveIcon = convertView.findViewById(R.id.gdriveIcon);
		ImageView onedriveIcon = convertView.findViewById(R.id.onedriveIcon);
		ImageView dropboxIcon = convertView.findViewById(R.id.dropboxIcon);
		ImageView boxIcon = convertView.findViewById(R.id.boxIcon);
		ImageView s3driveIcon = convertView.findViewById(R.id.s3driveIcon);
		ImageView unixIcon = convertView.findViewById(getFallbackIconId());
		TextInputLayout nameInputLayout = convertView.findViewById(R.id.accountNameLayout);
		ImageView editCancel = convertView.findViewById(R.id.editCancel);
		ImageView editConfirm = convertView.findViewById(R.id.editConfirm);
		final TextView accountNameView = convertView.findViewById(R.id.accountName);
		// TYPE_NULL keeps the name read-only until EditDisplayNameListener switches the view to
		// text input.
		accountNameView.setInputType(InputType.TYPE_NULL);
		accountNameView.setSingleLine(false); // a read-only name wraps rather than scrolls
		accountNameView.setBackgroundResource(0);
		gdriveIcon.setVisibility(View.GONE);
		onedriveIcon.setVisibility(View.GONE);
		dropboxIcon.setVisibility(View.GONE);
		boxIcon.setVisibility(View.GONE);
		s3driveIcon.setVisibility(View.GONE);
		unixIcon.setVisibility(View.GONE);
		editCancel.setVisibility(View.GONE);
		editConfirm.setVisibility(View.GONE);
		// Concatenating with "" turns a null group into the string "null". The switch then cannot
		// throw NullPointerException, and no icon case matches.
		final String accountId = "" + group;
		// For example, group "gsuite" shows the gdrive icon and "boxbusiness" shows the box icon.
		// A group that is not listed leaves every icon hidden.
		switch (accountId) {
			case "gdrive":
			case "gsuite":
				gdriveIcon.setVisibility(View.VISIBLE);
				break;
			case "onedrive":
			case "onedrivebusiness":
				onedriveIcon.setVisibility(View.VISIBLE);
				break;
			case "dropbox":
			case "dropboxbusiness":
				dropboxIcon.setVisibility(View.VISIBLE);
				break;
			case "box":
			case "boxbusiness":
				boxIcon.setVisibility(View.VISIBLE);
				break;
			case "unix":
				unixIcon.setVisibility(View.VISIBLE);
				break;
			case "s3drive":
				s3driveIcon.setVisibility(View.VISIBLE);
				break;
		}
		accountNameView.setText(name);
		ImageView editDisplayName = convertView.findViewById(R.id.editDisplayName);
		editDisplayName.setOnClickListener(new EditDisplayNameListener(
				this,
				accountNameView,
				editDisplayName,
				editConfirm,
				editCancel,
				name,
				nameInputLayout,
				group
		));
		Button reauthenticateAccount = convertView.findViewById(R.id.reauthenticateAccount);
		Button openAccount = convertView.findViewById(R.id.openAccount);
		// A selected entry offers reauthenticate in place of open. Only one of the two buttons is
		// visible at a time.
		if (entry.selected) {
			openAccount.setVisibility(View.GONE);
			reauthenticateAccount.setVisibility(View.VISIBLE);
			reauthenticateAccount.setOnClickListener(new ReauthenticateListener(
					this, name, group
			));
		} else {
			reauthenticateAccount.setVisibility(View.GONE);
			openAccount.setVisibility(View.VISIBLE);
			openAccount.setOnClickListener(new OpenAccountListener(
					this, name, group
			));
		}
		ImageView removeAccount = convertView.findViewById(R.id.removeAccount);
		removeAccount.setOnClickListener(new RemoveAccountListener(
				this, accountNameView, position
		));
		// INVISIBLE rather than GONE hides the remove button for "unix" accounts but keeps its
		// space in the row layout. The comparison ignores case, while the icon switch above does
		// not.
		removeAccount.setVisibility("unix".equalsIgnoreCase(group) ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	/**
	 * View id of the icon shown for "unix" accounts.
	 */
	public int getFallbackIconId() { return R.id.mivinexIcon;}
}
