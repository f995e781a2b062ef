/*
 * Click handler that asks the file manager activity to sort its listing by name in ascending
 * order; it holds no state of its own.
 */
package app.filemanager.tasks;

import android.view.View;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class SortNameAscListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    public SortNameAscListener(final FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.sortByNameAsc();
    }
}
