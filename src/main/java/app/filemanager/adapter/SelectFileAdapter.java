package app.filemanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.filemanager.dialog.FileModalBase;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

/**
 * Folder rows of the destination picker (name and date). Taps are handled by the picker's own
 * item click listener.
 */
public class SelectFileAdapter extends ArrayAdapter<FileEntry> {
    public final FileModalBase owner;
    public final AlertDialog dialog;
    public final FileManagerActivity activity;

    public SelectFileAdapter(FileModalBase owner, AlertDialog dialog, FileManagerActivity activity, ArrayList<FileEntry> folders) {
        // Resource id 0 is never used because getView inflates its own row layout.
        super(activity, 0, folders);
        this.owner = owner;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileEntry folder = getItem(position);
        // A recycled row is reused. Name and date are both set again, so no text from the previous
        // folder is left.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.select_file_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.folderName)).setText(folder.displayName);
        ((TextView) convertView.findViewById(R.id.folderDate)).setText(folder.modifiedDate);
        return convertView;
    }
}
