/*
 * Click handler for a date sort control whose direction follows which indicator is visible. A
 * visible sortDateDesc view makes it sort descending; otherwise it sorts ascending.
 */
package app.filemanager.tasks;

import android.view.View;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

public final class SortDateToggleListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    public SortDateToggleListener(final FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (this.activity.findViewById(R.id.sortDateDesc).getVisibility() == View.VISIBLE) {
            this.activity.sortByDateDesc();
        } else {
            this.activity.sortByDateAsc();
        }
    }
}
