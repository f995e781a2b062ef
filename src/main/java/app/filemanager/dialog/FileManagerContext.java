/*
 * Collects the activity, its file list and its adapters behind one object, so the dialog classes
 * can reach them without going through the activity each time. All fields are references taken
 * once in the constructor.
 */
package app.filemanager.dialog;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

import app.filemanager.adapter.BreadcrumbAdapter;
import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.FileIconAdapter;
import app.filemanager.adapter.FileListAdapter;

public class FileManagerContext
{
    public final BreadcrumbAdapter breadcrumbAdapter;
    public FileIconAdapter iconAdapter;
    public FileListAdapter fileAdapter;
    public final ArrayList<FileEntry> items;
    public final FileManagerActivity activity;

    public FileManagerContext(FileManagerActivity activity)
    {
        this.activity = activity;
        // items is the activity's own list object, so changes to either are seen by both.
        this.items = activity.files;
        this.breadcrumbAdapter = activity.breadcrumbAdapter;
        // The adapters are read at construction, so an adapter the activity replaces later is not
        // picked up here.
        this.fileAdapter = activity.fileAdapter;
        this.iconAdapter = activity.iconAdapter;
        Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
    }
}
