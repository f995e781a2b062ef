/*
 * Starts removing one filter row. On a tap it parses the id shown in the row and asks the
 * dashboard activity to confirm deleting it, passing along the adapter's title. The adapter's
 * context must be a DashboardActivityArrangify for the cast to succeed.
 */
package app.filter;

import android.view.View;
import android.widget.TextView;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class RemoveFilterClickListener implements View.OnClickListener {

    public final FilterListAdapter adapter;
    public final TextView rowIdView;
    public final int position;

    public RemoveFilterClickListener(final FilterListAdapter adapter,
                                     final TextView rowIdView,
                                     int position) {
        this.adapter = adapter;
        this.rowIdView = rowIdView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Text in the row that is not a number throws NumberFormatException here, before any
        // confirmation is shown.
        int filterId = Integer.parseInt(rowIdView.getText().toString());
        ((DashboardActivityArrangify) this.adapter.context)
                .confirmDeleteFilter(this.adapter.title, filterId);
    }
}
