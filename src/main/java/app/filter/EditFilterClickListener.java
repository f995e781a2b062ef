/*
 * Opens editing for one filter row. On a tap it parses the id shown in the row's id view and
 * passes it to the dashboard activity's updateFilter. The adapter's context must be that activity,
 * or the cast throws.
 */
package app.filter;

import android.view.View;
import android.widget.TextView;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class EditFilterClickListener implements View.OnClickListener {

    public final FilterListAdapter adapter;
    public final TextView rowIdView;
    public final int position;

    public EditFilterClickListener(final FilterListAdapter adapter,
                                   final TextView rowIdView,
                                   int position) {
        this.adapter = adapter;
        this.rowIdView = rowIdView;
        this.position = position;
    }

    /**
     * The id is read at click time, so the row's current text decides which filter is edited; text
     * that is not a number throws NumberFormatException.
     */
    @Override
    public void onClick(View v) {
        ((DashboardActivityArrangify) this.adapter.context)
                .updateFilter(Integer.parseInt(rowIdView.getText().toString()));
    }
}
