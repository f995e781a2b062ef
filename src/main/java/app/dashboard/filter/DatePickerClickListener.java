/*
 * Opens a date picker on each click, seeded from a shared Calendar's year, month and day, and
 * hands the chosen date to the supplied OnDateSetListener.
 */
package app.dashboard.filter;

import android.app.DatePickerDialog;
import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.util.Calendar;

public final class DatePickerClickListener implements View.OnClickListener {
    public final DashboardActivityArrangify activity;
    public final DatePickerDialog.OnDateSetListener dateSetListener;
    public final Calendar calendar;

    public DatePickerClickListener(DashboardActivityArrangify activity, DatePickerDialog.OnDateSetListener dateSetListener, Calendar cal) {
        this.activity = activity;
        this.dateSetListener = dateSetListener;
        this.calendar = cal;
    }

    @Override
    public final void onClick(View v) {
        // The Calendar is read at click time, so the dialog opens on whatever date it holds then;
        // Calendar.MONTH is zero-based, as DatePickerDialog expects.
        new DatePickerDialog(activity.activity, dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
