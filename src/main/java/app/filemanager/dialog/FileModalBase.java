/*
 * Holds the selection a file modal acts on. In multi-select mode it is the activity's
 * selectedFiles list itself; otherwise it is a new one-element list around selectedItem. The first
 * entry supplies the default account and view, with the activity's values as fallback. Subclasses
 * must set dialogView before the progress and path helpers run, and SelectDestinationDialog writes
 * currentAccount, currentView and selectedItem back here.
 */
package app.filemanager.dialog;

import android.view.View;
import android.widget.TextView;

import app.filemanager.adapter.FileEntry;
import app.util.CrashReporter;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

public abstract class FileModalBase {
    public final FileManagerActivity activity;
    public final ArrayList<FileEntry> items;
    public final String defaultAccount;
    public final String defaultView;
    public String currentAccount;
    public String currentView;
    public View dialogView;
    public FileEntry selectedItem;
    public static int requestTimeout;

    public FileModalBase(FileManagerActivity activity) {
        this.activity = activity;
        if (activity.multiSelectMode) {
            items = activity.selectedFiles;
        } else {
            items = new ArrayList<>();
            items.add(activity.selectedItem);
        }
        // items must hold at least one element, otherwise get(0) throws; a null single selection
        // is tolerated and falls back to the activity's account and provider.
        defaultAccount = (items.get(0) == null || items.get(0).getSourceDrive() == null) ? activity.accountName : items.get(0).getSourceDrive();
        defaultView = (items.get(0) == null || items.get(0).getDescription() == null) ? activity.provider : items.get(0).getDescription();

        requestTimeout = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
    }

    public void hideProgress() {
        // A layout may lack the progress holder, so a missing view is ignored; INVISIBLE keeps its
        // space in the layout.
        if (dialogView.findViewById(R.id.progressBarHolder) != null) {
            dialogView.findViewById(R.id.progressBarHolder).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the progress helpers, this expects the layout to contain selectedPath.
     */
    public void setSelectedPath(String path) {
        TextView selectedPathView = dialogView.findViewById(R.id.selectedPath);
        selectedPathView.setText(path);
    }

    public void showProgress() {
        if (dialogView.findViewById(R.id.progressBarHolder) != null) {
            dialogView.findViewById(R.id.progressBarHolder).setVisibility(View.VISIBLE);
        }
    }

    public boolean isCurrentFolderSelected() {
        //never the case when multiple items are selected
        if (activity.multiSelectMode) {
            return false;
        }

        //which folder are we in when the modal was triggered?
        String currentPath = selectedItem.getPath().equals("/") ? "" : selectedItem.getPath();
        //the path the first item would have inside that folder
        String selectedItemPath = CrashReporter.concatPath(currentPath, "/").append(items.get(0).getDisplayName()).toString();

        // Needs selectedItem set outside multi-select mode; the root "/" is turned into "" so the
        // expected path starts with a single separator. True only when the first item's own path
        // equals that expected path and currentAccount equals defaultView, where
        // SelectDestinationDialog stores its view (or defaultView on close) in currentAccount.
        if (items.get(0).getPath().equals(selectedItemPath) && currentAccount.equals(defaultView)) {
            return true;
        }

        return false;
    }
}
