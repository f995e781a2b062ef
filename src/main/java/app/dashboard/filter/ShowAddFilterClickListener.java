/*
 * Shows the add-filter panel, hides the updateFilter and updateFilters views, and fills the drive
 * spinner with the activity's account emails.
 */
package app.dashboard.filter;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.util.List;

public final class ShowAddFilterClickListener implements View.OnClickListener {

    public final DashboardActivityArrangify activity;

    public ShowAddFilterClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        View addFilter = activity.findViewById(R.id.addFilter);
        addFilter.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the hidden views still take up their layout space.
        activity.findViewById(R.id.updateFilter).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.updateFilters).setVisibility(View.INVISIBLE);
        List<String> accountList = activity.getAccountEmails();
        Spinner driveSpinner = activity.findViewById(R.id.EditDriveName);
        // A new adapter is built on every click, so the spinner reflects the current
        // getAccountEmails list and its selection starts over.
        ArrayAdapter<String> ad = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, accountList);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        driveSpinner.setAdapter(ad);
    }
}
