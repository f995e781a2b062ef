/*
 * Fills one grid cell per FileEntry with its display name and a type icon. Entries whose type is
 * "dir" get the folder icon. Every other entry gets an icon chosen from the suffix of its display
 * name, and unmatched suffixes fall back to a generic file icon.
 */
package app.filemanager.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.FileIconAdapter;

import com.mivinex.topaz.R;

import java.util.ArrayList;

/**
 * Grid cells of the Arrangify file manager: the name and an icon chosen by the file's extension.
 */
public class FileTypeIconAdapter extends FileIconAdapter {
    public FileTypeIconAdapter(Context context, ArrayList<FileEntry> entries) {
        super(context, 0, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FileEntry item = getItem(position);
        // A recycled cell keeps its inflated layout and is only rebound below. Inflation passes
        // attachToRoot false because the parent adapter view adds the cell itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filemanager_file_icon_item, parent, false);
        }
        TextView fileName = (TextView) convertView.findViewById(R.id.fileName);
        ImageView fileType = (ImageView) convertView.findViewById(R.id.fileType);
        fileName.setText(item.displayName);

        int icon;
        // type is compared with equals, so it must not be null. Only the exact string "dir" picks
        // the folder icon; every other type goes through the extension switch.
        if (item.type.equals("dir")) {
            icon = R.drawable.ic_folder;
        } else {
            // The suffix starts at the last dot and keeps that dot. For example, "report.v2.pdf"
            // gives ".pdf" and "archive" gives "Unknown". A name ending in a dot gives ".", and
            // ".profile" gives the whole name.
            String ex = item.displayName.contains(".") ? item.displayName.substring(item.displayName.lastIndexOf(".")) : "Unknown";
            // The string switch is case-sensitive, so "Photo.JPG" yields ".JPG", matches no case
            // and gets ic_file.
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
        }
        // The icon is set on every bind, so a recycled cell never keeps the previous entry's icon.
        fileType.setImageResource(icon);
        return convertView;
    }
}
