/*
 * Keeps a FilterTypeGroup's radio buttons mutually exclusive and switches the filter forms to the
 * chosen criterion. On a click it unchecks every other button in the group. It then reads the
 * clicked button's label ("Name", "Size" or "Date") and enables only the matching inputs, in both
 * the add form (Edit* views) and the update form (Update* views), disabling the rest. Views are
 * found through filterGroup.activity, so that field must be set before the first click.
 */
package app.dashboard.filter;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.mivinex.topaz.R;

public final class FilterTypeClickListener implements View.OnClickListener {

    public final FilterTypeGroup filterGroup;

    public FilterTypeClickListener(FilterTypeGroup filterGroup) {
        this.filterGroup = filterGroup;
    }

    @Override
    public final void onClick(View view) {
        for (CompoundButton otherButton : filterGroup.buttons) {
            // The comparison is by reference, so the clicked button stays checked and every other
            // button in the group is cleared.
            if (otherButton != view) {
                otherButton.setChecked(false);
            }
            // The lookups and the enabling below sit inside the loop, so they repeat once per
            // button; each pass gives the same result for the same clicked view. Both forms must
            // be in the current layout, or findViewById returns null and setEnabled throws
            // NullPointerException.
            Spinner sizeCondition = filterGroup.activity.findViewById(R.id.EditSizeCondition);
            Spinner sizeUnit = filterGroup.activity.findViewById(R.id.EditSizeUnit);
            Spinner updateSizeCondition = filterGroup.activity.findViewById(R.id.UpdateSizeCondition);
            Spinner updateSizeUnit = filterGroup.activity.findViewById(R.id.UpdateSizeUnit);

            TextView sourceName = filterGroup.activity.findViewById(R.id.EditSourceName);
            TextView sourceExtension = filterGroup.activity.findViewById(R.id.EditSourceExtension);
            TextView sourceSize = filterGroup.activity.findViewById(R.id.EditSourceSize);
            TextView sourceDate = filterGroup.activity.findViewById(R.id.EditSourceDate);

            TextView updateSourceName = filterGroup.activity.findViewById(R.id.UpdateSourceName);
            TextView updateSourceExtension = filterGroup.activity.findViewById(R.id.UpdateSourceExtension);
            TextView updateSourceSize = filterGroup.activity.findViewById(R.id.UpdateSourceSize);
            TextView updateSourceDate = filterGroup.activity.findViewById(R.id.UpdateSourceDate);
            // The clicked view must be an AppCompatRadioButton, or this cast throws
            // ClassCastException.
            RadioButton rb = (AppCompatRadioButton)view;
            // Matching is on the exact, case-sensitive label text; any other label leaves every
            // input's enabled state as it was.
            if (rb.getText().equals("Name")) {
                // Name criterion: the name and extension inputs are enabled, while the size
                // condition, size value, size unit and date inputs are disabled, on both forms.
                sourceName.setEnabled(true);
                sourceExtension.setEnabled(true);
                sizeCondition.setEnabled(false);
                sourceSize.setEnabled(false);
                sizeUnit.setEnabled(false);
                sourceDate.setEnabled(false);
                updateSourceName.setEnabled(true);
                updateSourceExtension.setEnabled(true);
                updateSizeCondition.setEnabled(false);
                updateSourceSize.setEnabled(false);
                updateSizeUnit.setEnabled(false);
                updateSourceDate.setEnabled(false);
            } else if (rb.getText().equals("Size")) {
                // Size criterion: the size condition, size value and size unit inputs are enabled,
                // while name, extension and date are disabled, on both forms.
                sourceName.setEnabled(false);
                sourceExtension.setEnabled(false);
                sizeCondition.setEnabled(true);
                sourceSize.setEnabled(true);
                sizeUnit.setEnabled(true);
                sourceDate.setEnabled(false);
                updateSourceName.setEnabled(false);
                updateSourceExtension.setEnabled(false);
                updateSizeCondition.setEnabled(true);
                updateSourceSize.setEnabled(true);
                updateSizeUnit.setEnabled(true);
                updateSourceDate.setEnabled(false);
            } else if (rb.getText().equals("Date")) {
                // Date criterion: only the date input stays enabled on both forms.
                sourceName.setEnabled(false);
                sourceExtension.setEnabled(false);
                sizeCondition.setEnabled(false);
                sourceSize.setEnabled(false);
                sizeUnit.setEnabled(false);
                sourceDate.setEnabled(true);
                updateSourceName.setEnabled(false);
                updateSourceExtension.setEnabled(false);
                updateSizeCondition.setEnabled(false);
                updateSourceSize.setEnabled(false);
                updateSizeUnit.setEnabled(false);
                updateSourceDate.setEnabled(true);
            }
        }
    }
}
