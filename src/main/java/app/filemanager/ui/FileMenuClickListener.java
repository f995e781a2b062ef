/*
 * Forwards each item chosen from a file's popup menu to the owning FileManagerActivity, which
 * handles the action. MenuArrowClickListener creates one of these for each popup it shows.
 */
package app.filemanager.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class FileMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final FileManagerActivity activity;

    public FileMenuClickListener(FileManagerActivity fileManagerActivity) {
        activity= fileManagerActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        activity.handleContextAction(menuItem);
        // Returning false reports the click as not consumed, even though the activity has already
        // been handed the item.
        return false;
    }
}
