/*
 * Click handler for a drive sort control whose direction follows which indicator is visible. A
 * visible sortDriveDesc view makes it sort descending; otherwise it sorts ascending.
 */
package app.filemanager.tasks;

import android.view.View;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

public final class SortDriveToggleListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    public SortDriveToggleListener(final FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (this.activity.findViewById(R.id.sortDriveDesc).getVisibility() == View.VISIBLE) {
            this.activity.sortByDriveDesc();
        } else {
            this.activity.sortByDriveAsc();
        }
    }
}
