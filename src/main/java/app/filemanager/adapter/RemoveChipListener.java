/*
 * Removes a user ID chip. onClick removes the userIds entry that equals the chip's displayed text,
 * then refreshes the adapter so the chip list redraws.
 */
package app.filemanager.adapter;

import android.view.View;
import android.widget.TextView;

public final class RemoveChipListener implements android.view.View.OnClickListener {

	public final UserIdListAdapter adapter;
	public final TextView chipView;

	public RemoveChipListener(UserIdListAdapter adapter, TextView chipView) {
		super();
		this.adapter = adapter;
		this.chipView = chipView;
	}

	@Override
    public void onClick(View v) {
        adapter.userIds.remove(chipView.getText()
                .toString());
        adapter.notifyDataSetChanged();
    }
}
