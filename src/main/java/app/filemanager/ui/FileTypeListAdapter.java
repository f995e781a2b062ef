/*
 * Binds one list row per FileEntry: display name, the date or source drive, a type icon and a menu
 * arrow. The hosting FileManagerActivity, reached through getContext(), decides two things. Its
 * isSourceDrive flag picks which of the date and drive columns is shown, and its multiSelectMode
 * flag hides the arrow. Each row's arrow gets a MenuArrowClickListener tied to that row's entry,
 * which later records the entry on the activity and opens the context menu.
 */
package app.filemanager.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.FileListAdapter;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

/**
 * List rows of the Arrangify file manager: name, date or source drive, an icon chosen by the
 * file's extension and the menu arrow. A folder with a virtual parent has its name in blue.
 */
public class FileTypeListAdapter extends FileListAdapter {

    public FileTypeListAdapter(Context context, ArrayList<FileEntry> data) {
        super(context, 0, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FileEntry item = getItem(position);
        if (convertView == null) {
            // Only a null convertView is inflated. Every view below is set on each call, so a
            // recycled row shows nothing from its last entry.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filemanager_file_list_item, parent, false);
        }
        TextView fileName = (TextView) convertView.findViewById(R.id.fileName);
        TextView fileDate = (TextView) convertView.findViewById(R.id.fileDate);
        TextView sourceDrive = (TextView) convertView.findViewById(R.id.sourceDrive);

        ImageView fileType = (ImageView) convertView.findViewById(R.id.fileType);
        ImageView menuArrow = (ImageView) convertView.findViewById(R.id.showMenuArrow);

        fileName.setText(item.displayName);
       // An empty modifiedDate shows nothing. Otherwise the first ten characters are kept, so a
       // non-empty value shorter than ten throws StringIndexOutOfBoundsException, and a null one
       // throws NullPointerException.
       fileDate.setText(item.modifiedDate.equals("") ? "" :item.modifiedDate.substring(0, 10));
        sourceDrive.setText(item.sourceDrive);
        // The name starts in the date's (the layout's) colour, so a recycled row drops a previous
        // row's blue.
        fileName.setTextColor(fileDate.getTextColors());
        int icon;
        if (item.type.equals("dir")) {
            icon = R.drawable.ic_folder;
            // A non-empty parentPath on a directory turns its name blue.
            if (item.parentPath!=null&&!item.parentPath.isEmpty()){
                fileName.setTextColor(Color.BLUE);
            }
            // In this branch the image is set only after the colour check, so the folder icon
            // replaces any file icon a recycled row had.
            fileType.setImageResource(icon);
        } else {
            // Same extension rule as FileTypeIconAdapter: the dot is kept, matching is
            // case-sensitive, and a name with no dot gives "Unknown", which takes the default
            // icon.
            String ex = item.displayName.contains(".") ? item.displayName.substring(item.displayName.lastIndexOf(".")) : "Unknown";
            switch (ex) {
                case ".pdf":
                    icon = R.drawable.ic_pdf;
                    break;
                case ".doc":
                case ".docx":
                    icon = R.drawable.ic_word;
                    break;
                case ".ppt":
                case ".pptx":
                    icon = R.drawable.ic_ppt;
                    break;
                case ".xls":
                case ".xlsx":
                    icon = R.drawable.ic_excel;
                    break;
                case ".xml":
                    icon = R.drawable.ic_xml;
                    break;
                case ".htm":
                case ".html":
                case ".asp":
                case ".aspx":
                case ".jsp":
                    icon = R.drawable.ic_web;
                    break;
                case ".log":
                case ".txt":
                case ".csv":
                    icon = R.drawable.ic_text;
                    break;
                case ".png":
                case ".jpeg":
                case ".jpg":
                    icon = R.drawable.ic_image;
                    break;
                case ".mlv":
                case ".avi":
                case ".wmv":
                case ".mpg":
                case ".mpeg":
                case ".mov":
                case ".mp4":
                case ".3gp":
                case ".3g2":
                    icon = R.drawable.ic_video;
                    break;
                default:
                    icon = R.drawable.ic_file;
            }
            fileType.setImageResource(icon);
        }
        // The adapter must have been built with a FileManagerActivity as its context; any other
        // Context makes this cast throw ClassCastException.
        FileManagerActivity activity = (FileManagerActivity)getContext();
        // Both visibilities are written in each branch because a recycled row may carry the
        // opposite state from its previous binding.
        if (activity.isSourceDrive) {
            fileDate.setVisibility(View.GONE);
            sourceDrive.setVisibility(View.VISIBLE);
        } else {
            fileDate.setVisibility(View.VISIBLE);
            sourceDrive.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, replacing the recycled row's old one. As a
        // result, the arrow always opens the menu for the entry now shown, not the one bound
        // before.
        menuArrow.setOnClickListener(new MenuArrowClickListener(activity, item, menuArrow));
        if (activity.multiSelectMode) {
            // INVISIBLE, unlike GONE, keeps the arrow's space in the layout, so rows do not shift
            // when multi-select mode is toggled.
            menuArrow.setVisibility(View.INVISIBLE);
        } else {
            menuArrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
