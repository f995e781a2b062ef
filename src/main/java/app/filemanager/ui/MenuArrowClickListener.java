/*
 * Opens the per-file popup menu anchored on a row's arrow. Before building the menu, it stores the
 * row's FileEntry as the activity's selectedItem. The activity fills the menu through
 * prepareContextMenu, and a FileMenuClickListener sends the chosen item back to the activity.
 */
package app.filemanager.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import app.filemanager.adapter.FileEntry;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class MenuArrowClickListener implements View.OnClickListener {

    public final FileManagerActivity activity;
    public final FileEntry item;
    public final ImageView arrow;

    public MenuArrowClickListener(FileManagerActivity fileManagerActivity, FileEntry fileEntry, ImageView imageView) {
        activity= fileManagerActivity;
        item=fileEntry;
        arrow=imageView;
    }

    @Override
    public final void onClick(View v) {
        // selectedItem is written before the menu is prepared or shown, so both prepareContextMenu
        // and any later menu click see this row's entry.
        activity.selectedItem=item;
        final PopupMenu popup = new PopupMenu(activity, arrow);
        popup.setOnMenuItemClickListener(new FileMenuClickListener(activity));
        // The listener is set and the menu filled before show(), so the popup is complete when it
        // appears.
        activity.prepareContextMenu(popup.getMenu());
        // throws IllegalStateException when the popup has no anchor
        popup.show();
    }
}
