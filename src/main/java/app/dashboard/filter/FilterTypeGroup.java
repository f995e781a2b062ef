/*
 * Collects radio buttons by id from the activity's content view and gives every one the same
 * FilterTypeClickListener, which keeps at most one of them checked after a click.
 */
package app.dashboard.filter;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

// Radio buttons that behave as one exclusive group, even across layouts
public class FilterTypeGroup {

    public List<CompoundButton> buttons;
    public Activity activity;
    public View.OnClickListener clickListener;

    public FilterTypeGroup(Activity activity, int... ids) {
        View parent = activity.findViewById(android.R.id.content);
        buttons = new ArrayList<>();
        // The listener gets this before activity is assigned below; it reads activity only when a
        // click happens, so the later assignment is in time.
        clickListener = new FilterTypeClickListener(this);
        for (int id : ids) {
            // An id that is not in the content view gives null here, and the setOnClickListener
            // call below then throws.
            RadioButton button = parent.findViewById(id);
            buttons.add(button);
            button.setOnClickListener(clickListener);
        }
        this.activity = activity;
    }

}
