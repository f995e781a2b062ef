package app.filemanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

/**
 * Rows of the users a file is shared with: the user id and read/edit boxes. Ticking a box
 * changes the entry itself, which the apply step compares against the fetched copy.
 */
public class SharedWithAdapter extends ArrayAdapter<SharedUser> {

    public SharedWithAdapter(FileManagerActivity activity, ArrayList<SharedUser> users) {
        // Resource id 0 is never used because getView inflates its own row layout.
        super(activity, 0, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SharedUser user = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.shared_with_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.sharedUserName)).setText(user.name);

        CheckBox readBox = (CheckBox) convertView.findViewById(R.id.sharedUserRead);
        // The old listener is removed before setChecked. Otherwise, in a recycled row, setChecked
        // would fire the previous user's listener and write this user's value into that user.
        readBox.setOnCheckedChangeListener(null);
        readBox.setChecked(user.canRead);
        readBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes straight into the list entry. The box already shows the new state, so no
                // notify is needed.
                user.canRead = isChecked;
            }
        });

        CheckBox editBox = (CheckBox) convertView.findViewById(R.id.sharedUserEdit);
        // Removed for the same reason as the read box.
        editBox.setOnCheckedChangeListener(null);
        editBox.setChecked(user.canEdit);
        editBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.canEdit = isChecked;
            }
        });
        return convertView;
    }
}
