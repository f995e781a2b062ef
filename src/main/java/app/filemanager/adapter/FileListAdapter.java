package app.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.filemanager.ui.MenuArrowClickListener;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

/**
 * List rows of the file manager: name, date or source drive, folder/file icon and the menu
 * arrow. The context must be the FileManagerActivity.
 */
public class FileListAdapter extends ArrayAdapter<FileEntry> {

    /**
     * Resource 0 is never used, because getView inflates the row layout itself.
     */
    public FileListAdapter(Context context, ArrayList<FileEntry> entries) {
        this(context, 0, entries);
    }

    public FileListAdapter(Context context, int resource, ArrayList<FileEntry> entries) {
        super(context, resource, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileEntry item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filemanager_file_list_item, parent, false);
        }
        TextView fileName = (TextView) convertView.findViewById(R.id.fileName);
        TextView fileDate = (TextView) convertView.findViewById(R.id.fileDate);
        TextView sourceDrive = (TextView) convertView.findViewById(R.id.sourceDrive);
        ImageView fileType = (ImageView) convertView.findViewById(R.id.fileType);
        ImageView menuArrow = (ImageView) convertView.findViewById(R.id.showMenuArrow);

        fileName.setText(item.displayName);
        // The list shows the date part only (the first 10 characters).
        fileDate.setText(item.modifiedDate.length() > 10 ? item.modifiedDate.substring(0, 10) : item.modifiedDate);
        sourceDrive.setText(item.sourceDrive);
        fileType.setImageResource(item.type.equals("dir") ? R.drawable.ic_folder : R.drawable.ic_file);

        // Throws ClassCastException if the adapter was built with any other context.
        FileManagerActivity activity = (FileManagerActivity) getContext();
        // Aggregate views show the source drive instead of the date.
        fileDate.setVisibility(activity.isSourceDrive ? View.GONE : View.VISIBLE);
        sourceDrive.setVisibility(activity.isSourceDrive ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind, so a recycled row never keeps the previous item's
        // menu.
        menuArrow.setOnClickListener(new MenuArrowClickListener(activity, item, menuArrow));
        // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
        // while multi-select is on.
        menuArrow.setVisibility(activity.multiSelectMode ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
