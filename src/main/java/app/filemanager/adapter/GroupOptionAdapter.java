package app.filemanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

/**
 * Dropbox team groups as check boxes; a tick sets the option's checked flag.
 */
public class GroupOptionAdapter extends ArrayAdapter<GroupOption> {

    public GroupOptionAdapter(FileManagerActivity activity, ArrayList<GroupOption> groups) {
        // Resource 0 is unused, because getView inflates the row layout itself.
        super(activity, 0, groups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupOption group = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.group_option_list_item, parent, false);
        }
        CheckBox box = (CheckBox) convertView.findViewById(R.id.groupOption);
        // The old listener is cleared first, so setChecked on a recycled box cannot write into the
        // previous group's checked flag.
        box.setOnCheckedChangeListener(null);
        box.setText(group.label);
        box.setChecked(group.checked);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                group.checked = isChecked;
            }
        });
        return convertView;
    }
}
