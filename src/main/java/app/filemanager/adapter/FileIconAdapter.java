package app.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinex.topaz.R;

import java.util.ArrayList;

/**
 * Grid cells of the file manager: folder/file icon and name.
 */
public class FileIconAdapter extends ArrayAdapter<FileEntry> {

    public FileIconAdapter(Context context, ArrayList<FileEntry> entries) {
        // Resource 0 never matters, because getView inflates its own layout.
        this(context, 0, entries);
    }

    public FileIconAdapter(Context context, int resource, ArrayList<FileEntry> entries) {
        super(context, resource, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileEntry item = getItem(position);
        // A recycled cell is reused as is; the name and icon are set on every call, so nothing
        // stale remains. Only the type "dir" gets the folder icon, and a null type throws.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filemanager_file_icon_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.fileName)).setText(item.displayName);
        ((ImageView) convertView.findViewById(R.id.fileType)).setImageResource(item.type.equals("dir") ? R.drawable.ic_folder : R.drawable.ic_file);
        return convertView;
    }
}
