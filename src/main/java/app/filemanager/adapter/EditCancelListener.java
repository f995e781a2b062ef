/*
 * Leaves account-name edit mode without saving anything. onClick puts the original name back and
 * restores the same read-only look AccountsAdapter gives the name view. It also clears any error
 * on the input layout, swaps the confirm and cancel icons back for the edit icon, clears the
 * activity's editingAccountName flag and hides the soft keyboard. EditDisplayNameListener creates
 * a new instance each time editing starts.
 */
package app.filemanager.adapter;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class EditCancelListener implements android.view.View.OnClickListener {

	public final TextView textView;
	/**
	 * The name captured when editing began; whatever the user typed is discarded in its favour.
	 */
	public final String originalText;
	public final TextInputLayout nameInputLayout;
	public final ImageView editIcon, confirmIcon, cancelIcon;
	public final DashboardActivity activity;

	public EditCancelListener(TextView textView, String originalText, TextInputLayout nameInputLayout,
					   ImageView editIcon, ImageView confirmIcon, ImageView cancelIcon, DashboardActivity activity) {
        super();
		this.textView = textView;
		this.originalText = originalText;
		this.nameInputLayout = nameInputLayout;
		this.editIcon = editIcon;
		this.confirmIcon = confirmIcon;
		this.cancelIcon = cancelIcon;
		this.activity = activity;
    }

    @Override
	public void onClick(View v) {

        textView.setText(originalText);
        textView.setInputType(InputType.TYPE_NULL);
        textView.setSingleLine(false); // wraps as AccountsAdapter's read-only name does
        textView.setBackgroundResource(0);
        nameInputLayout.setError(null);
        nameInputLayout.setErrorEnabled(false);
        editIcon.setVisibility(View.VISIBLE);
        confirmIcon.setVisibility(View.GONE);
        cancelIcon.setVisibility(View.GONE);
        // EditDisplayNameListener ignores clicks while this flag is true, so clearing it lets any
        // row enter edit mode again.
        activity.editingAccountName = false;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // The keyboard is dismissed through the name view's window token.
        inputMethodManager.hideSoftInputFromWindow(
                textView.getWindowToken(), 0);
    }
}
