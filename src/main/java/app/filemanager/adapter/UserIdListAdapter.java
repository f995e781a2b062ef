package app.filemanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

/**
 * The user ids typed for a new share, one chip each; tapping a chip removes it
 * (RemoveChipListener).
 */
public class UserIdListAdapter extends ArrayAdapter<String> {
    /**
     * The same list the ArrayAdapter was built on, so removals from it show up as rows once the
     * adapter is notified.
     */
    public final ArrayList<String> userIds;

    public UserIdListAdapter(FileManagerActivity activity, ArrayList<String> userIds) {
        super(activity, 0, userIds);
        this.userIds = userIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_id_list_item, parent, false);
        }
        TextView chip = (TextView) convertView.findViewById(R.id.userIdChip);
        chip.setText(getItem(position));
        // A new listener is made on every bind so it is tied to the chip view currently in this
        // row.
        chip.setOnClickListener(new RemoveChipListener(this, chip));
        return convertView;
    }
}
