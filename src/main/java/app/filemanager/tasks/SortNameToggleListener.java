/*
 * Click handler for a name sort control whose direction follows which indicator is visible. A
 * visible sortNameDesc view makes it sort descending; otherwise it sorts ascending.
 */
package app.filemanager.tasks;

import android.view.View;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

public final class SortNameToggleListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    public SortNameToggleListener(final FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (this.activity.findViewById(R.id.sortNameDesc).getVisibility() == View.VISIBLE) {
            this.activity.sortByNameDesc();
        } else {
            this.activity.sortByNameAsc();
        }
    }
}
