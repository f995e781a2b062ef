/*
 * Writes the date chosen in a picker dialog into a text field as yyyy-MM-dd, and also stores that
 * date in the shared Calendar passed in.
 */
package app.dashboard.filter;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    public final Calendar calendar;
    public final EditText dateField;

    public DatePickerListener(Calendar calendar, EditText dateField) {
        this.calendar = calendar;
        this.dateField = dateField;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        // The picker's month is zero-based, as Calendar.MONTH is, so it is stored unchanged; 0
        // formats as "01".
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String myFormat = "yyyy-MM-dd";
        // Locale.US keeps the digits ASCII whatever the device locale, so the text fits the
        // yyyy-MM-dd pattern that SaveFilterClickListener parses.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        sdf.setLenient(false);
        dateField.setText(sdf.format(calendar.getTime()));
    }
}
