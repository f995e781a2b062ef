/*
 * Validates the dashboard's update-filter form and sends it to the server as a POST. The click
 * reads every form field and checks the filter name first. It then checks the fields of whichever
 * source mode is checked (name with extension, size, or date), clearing the other modes' inputs,
 * and finally checks the target name. The first failed check shows an error on its input layout
 * and stops. Otherwise a JSON body is built, progress is shown, and the request is queued with
 * UpdateFilterResponseListener and UpdateFilterErrorListener attached.
 */
package app.dashboard.filter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateFilterClickListener implements android.view.View.OnClickListener {
    public final DashboardActivityArrangify activity;

    public UpdateFilterClickListener(DashboardActivityArrangify dashboardActivityArrangify) {
        this.activity = dashboardActivityArrangify;
    }

    @Override
    public final void onClick(View view) {
        DashboardActivityArrangify dashboard = this.activity;

        Spinner updateSizeConditionSpinner;
        Spinner updateSizeUnitSpinner;
        Spinner updateDriveNameSpinner;
        TextView updateFilterNameTextView;
        TextView updateSourceNameTextView;
        TextView updateSourceExtensionTextView;
        TextView updateSourceSizeTextView;
        TextView updateSourceDateTextView;
        TextView updateTargetNameTextView;
        RadioButton radioButton2;
        RadioButton radioButton1;
        RadioButton radioButton3;
        SimpleDateFormat targetDateFormat;
        TextInputLayout textInputLayout1;
        String url = dashboard.getString(R.string.update_filters_url);
        JSONObject json = new JSONObject();

        try {
            updateSizeConditionSpinner = dashboard.findViewById(R.id.UpdateSizeCondition);
            updateSizeUnitSpinner = dashboard.findViewById(R.id.UpdateSizeUnit);
            updateDriveNameSpinner = dashboard.findViewById(R.id.UpdateDriveName);
            updateFilterNameTextView = dashboard.findViewById(R.id.UpdateFilterName);
            updateSourceNameTextView = dashboard.findViewById(R.id.UpdateSourceName);
            updateSourceExtensionTextView = dashboard.findViewById(R.id.UpdateSourceExtension);
            updateSourceSizeTextView = dashboard.findViewById(R.id.UpdateSourceSize);
            updateSourceDateTextView = dashboard.findViewById(R.id.UpdateSourceDate);
            updateTargetNameTextView = dashboard.findViewById(R.id.UpdateTargetName);
            radioButton2 = dashboard.findViewById(R.id.textViewUpdateSourceName);
            radioButton1 = dashboard.findViewById(R.id.textViewUpdateSourceSize);
            radioButton3 = dashboard.findViewById(R.id.textViewUpdateSourceDate);

            // These values are captured before validation. The payload later rereads the name,
            // extension, size and date fields, but it keeps the condition and unit read here even
            // after a mode block resets those spinners.
            String filterName = updateFilterNameTextView.getText().toString();
            String sourceName = updateSourceNameTextView.getText().toString();
            String sourceExtension = updateSourceExtensionTextView.getText().toString();
            String sourceSize = updateSourceSizeTextView.getText().toString();
            // The size condition is reduced to ">" or "<", so any spinner item other than ">" is
            // sent as "<".
            String sourceCondition = updateSizeConditionSpinner.getSelectedItem().equals(">") ? ">" : "<";
            String updateSizeUnit = updateSizeUnitSpinner.getSelectedItem().toString();
            String sourceDate = updateSourceDateTextView.getText().toString();
            String updateDriveName = updateDriveNameSpinner.getSelectedItem().toString();
            String targetName = updateTargetNameTextView.getText().toString();
            TextInputLayout textInputLayout = dashboard.findViewById(R.id.TextInputLayout_UpdateFilterName);

            // A blank or whitespace-only filter name stops the click before any source mode is
            // checked.
            if (TextUtils.isEmpty(filterName.trim())) {
                textInputLayout.setError(dashboard.getString(R.string.invalid_filter_name));
                return;
            }

            // Clearing the error after each passed check removes messages left by an earlier
            // click.
            textInputLayout.setError(null);

            // In name mode both the name and the extension are required. The size and date inputs
            // are then emptied and both size spinners are reset to their first item.
            if (radioButton2.isChecked()) {
                textInputLayout = dashboard.findViewById(R.id.TextInputLayout_UpdateSourceName);

                if (TextUtils.isEmpty(sourceName.trim())) {
                    textInputLayout.setError(dashboard.getString(R.string.invalid_source_name));
                    return;
                }

                textInputLayout.setError(null);
                textInputLayout = dashboard.findViewById(R.id.TextInputLayout_UpdateSourceExtension);

                if (TextUtils.isEmpty(sourceExtension.trim())) {
                    textInputLayout.setError(dashboard.getString(R.string.invalid_source_extension));
                    return;
                }

                textInputLayout.setError(null);
                updateSizeConditionSpinner.setSelection(0);
                updateSizeUnitSpinner.setSelection(0);
                updateSourceSizeTextView.setText("");
                updateSourceDateTextView.setText("");
                // Unchecking the other two buttons keeps the size and date blocks below from also
                // running on this click.
                radioButton2.setChecked(true);
                radioButton1.setChecked(false);
                radioButton3.setChecked(false);
            }

            // Size mode requires only the size value. Name, extension and date are emptied, while
            // the condition and unit spinners keep their selection.
            if (radioButton1.isChecked()) {
                textInputLayout = dashboard.findViewById(R.id.TextInputLayout_UpdateSourceSize);

                if (TextUtils.isEmpty(sourceSize.trim())) {
                    textInputLayout.setError(dashboard.getString(R.string.invalid_source_size));
                    return;
                }

                textInputLayout.setError(null);
                updateSourceNameTextView.setText("");
                updateSourceExtensionTextView.setText("");
                updateSourceDateTextView.setText("");
                radioButton2.setChecked(false);
                radioButton1.setChecked(true);
                radioButton3.setChecked(false);
            }

            if (radioButton3.isChecked()) {
                textInputLayout = dashboard.findViewById(R.id.TextInputLayout_UpdateSourceDate);

                // An empty date gets the invalid_date_format resource message, while a parse
                // failure below gets a fixed literal message.
                if (TextUtils.isEmpty(sourceDate.trim())) {
                    textInputLayout.setError(dashboard.getString(R.string.invalid_date_format));
                    return;
                }

                // With leniency off, a date must match yyyy-MM-dd strictly. For example, a day
                // past the month's end is rejected instead of rolling into the next month.
                targetDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                targetDateFormat.setLenient(false);
                textInputLayout1 = textInputLayout;

                try {
                    targetDateFormat.parse(sourceDate);
                } catch (ParseException e) {
                    textInputLayout1.setError("Date format should be yyyy-MM-dd");
                    return;
                }

                textInputLayout.setError(null);
                updateSizeConditionSpinner.setSelection(0);
                updateSizeUnitSpinner.setSelection(0);
                updateSourceNameTextView.setText("");
                updateSourceExtensionTextView.setText("");
                updateSourceSizeTextView.setText("");
                radioButton2.setChecked(false);
                radioButton1.setChecked(false);
                radioButton3.setChecked(true);
            }

            // The target name is checked last, after a mode block has already emptied the other
            // modes' inputs, so a failure here leaves those fields cleared.
            textInputLayout1 = dashboard.findViewById(R.id.TextInputLayout_UpdateTargetName);

            if (TextUtils.isEmpty(targetName.trim())) {
                textInputLayout1.setError(dashboard.getString(R.string.invalid_filter_name));
                return;
            }

            textInputLayout1.setError(null);

            // If no radio button is checked, no mode block runs and the source stays "file_name".
            String updateSource = "file_name";
            if (radioButton2.isChecked()) {
                updateSource = "file_name";
            } else if (radioButton1.isChecked()) {
                updateSource = "file_size";
            } else if (radioButton3.isChecked()) {
                updateSource = "file_date";
            }

            json.put("username", dashboard.username);
            json.put("action", "updateFilterData");
            json.put("update_source", updateSource);
            json.put("update_filter_name", filterName);
            // These fields are reread, so inputs cleared by the mode blocks are sent as empty
            // strings.
            json.put("update_name", updateSourceNameTextView.getText().toString());
            json.put("update_extension", updateSourceExtensionTextView.getText().toString());
            json.put("update_size_condition", sourceCondition);
            json.put("update_size_value", updateSourceSizeTextView.getText().toString());
            json.put("update_size_unit", updateSizeUnit);
            json.put("update_date", updateSourceDateTextView.getText().toString());
            json.put("update_drive", updateDriveName);
            json.put("update_target_name", targetName);

            // Progress is shown only once every check has passed, so none of the early returns
            // leave it showing.
            dashboard.showProgress();

            Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, json, new UpdateFilterResponseListener(dashboard), new UpdateFilterErrorListener(dashboard));
            // The first attempt waits 60000 ms and one retry is allowed. Volley adds the timeout
            // times the multiplier before retrying, so with 1.0 the retry waits 120000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
            dashboard.requestQueue.add(request);
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }
    }
}
