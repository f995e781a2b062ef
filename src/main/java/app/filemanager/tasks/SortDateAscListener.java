/*
 * Click handler that asks the file manager activity to sort its listing by date in ascending
 * order; it holds no state of its own.
 */
package app.filemanager.tasks;

import android.view.View;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class SortDateAscListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    public SortDateAscListener(final FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.sortByDateAsc();
    }
}
