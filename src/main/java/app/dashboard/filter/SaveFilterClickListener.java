/*
 * Validates the add-filter form and posts it as JSON to the update-filters URL. The filter name
 * and the target name are always required. The name and extension, the size, or the date are
 * required only when their criterion button is checked, and the date must parse strictly as
 * yyyy-MM-dd. Each failed check sets an error on its TextInputLayout and returns before any
 * request is made; each passing check clears its error. When all checks pass it shows progress and
 * queues a POST, whose reply goes to AddFilterResponseListener with the form's views, or to
 * AddFilterErrorListener on failure.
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

public final class SaveFilterClickListener implements View.OnClickListener {

    public final DashboardActivityArrangify activity;

    public SaveFilterClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String url = activity.getString(R.string.update_filters_url);
        JSONObject filter = new JSONObject();
        try {
            Spinner sourceSizeCondition = activity.findViewById(R.id.EditSizeCondition);
            Spinner sourceSizeUnit = activity.findViewById(R.id.EditSizeUnit);

            Spinner targetDriveName = activity.findViewById(R.id.EditDriveName);
            TextView targetFilterName = activity.findViewById(R.id.EditFilterName);

            TextView sourceName = activity.findViewById(R.id.EditSourceName);
            TextView sourceExtension = activity.findViewById(R.id.EditSourceExtension);
            TextView sourceSize = activity.findViewById(R.id.EditSourceSize);
            TextView sourceDate = activity.findViewById(R.id.EditSourceDate);

            TextView targetName = activity.findViewById(R.id.EditTargetName);

            RadioButton filterNameButton = activity.findViewById(R.id.textViewSourceName);
            RadioButton filterSizeButton = activity.findViewById(R.id.textViewSourceSize);
            RadioButton filterDateButton = activity.findViewById(R.id.textViewSourceDate);

            // fileName holds the filter's own name from EditFilterName and is sent as filter_name;
            // the source name is sent as filename.
            String fileName = targetFilterName.getText().toString();
            String sourceNameStr = sourceName.getText().toString();
            String sourceExtensionStr = sourceExtension.getText().toString();
            String sourceSizeStr = sourceSize.getText().toString();
            // Any selected item other than ">" maps to "<", so the condition sent is always one of
            // the two. A spinner with no selection gives null here, and the equals call throws.
            String sizeCondition = sourceSizeCondition.getSelectedItem().equals(">") ? ">" : "<";
            String sourceSizeUnitStr = sourceSizeUnit.getSelectedItem().toString();
            String Date = sourceDate.getText().toString();
            String driveName = targetDriveName.getSelectedItem().toString();
            String targetNameStr = targetName.getText().toString();

            TextInputLayout TextInputLayout_FilterName = activity.findViewById(R.id.TextInputLayout_FilterName);

            // Checks run in this order: filter name, then the inputs of the checked criterion,
            // then target name. The first failure ends the click with only that error shown.
            // Trimming makes a whitespace-only value count as empty, but the untrimmed text is
            // what gets sent.
            if (TextUtils.isEmpty(fileName.trim())) {
                TextInputLayout_FilterName.setError(activity.getString(R.string.invalid_filter_name));
                return;
            } else {
                TextInputLayout_FilterName.setError(null);
                // The criterion checks are separate ifs, not else-ifs, so every checked button's
                // inputs are validated; FilterTypeGroup normally leaves only one checked.
                if (filterNameButton.isChecked()) {
                    TextInputLayout TextInputLayout_SourceName = activity.findViewById(R.id.TextInputLayout_SourceName);
                    if (TextUtils.isEmpty(sourceNameStr.trim())) {
                        TextInputLayout_SourceName.setError(activity.getString(R.string.invalid_source_name));
                        return;
                    } else {
                        TextInputLayout_SourceName.setError(null);
                        TextInputLayout TextInputLayout_SourceExtension = activity.findViewById(R.id.TextInputLayout_SourceExtension);
                        // The extension is checked only after the name passes, so at most one of
                        // the two shows an error at a time.
                        if (TextUtils.isEmpty(sourceExtensionStr.trim())) {
                            TextInputLayout_SourceExtension.setError(activity.getString(R.string.invalid_source_extension));
                            return;
                        } else {
                            TextInputLayout_SourceExtension.setError(null);
                        }
                    }
                }
                if (filterSizeButton.isChecked()) {
                    TextInputLayout TextInputLayout_SourceSize = activity.findViewById(R.id.TextInputLayout_SourceSize);
                    if (TextUtils.isEmpty(sourceSizeStr.trim())) {
                        TextInputLayout_SourceSize.setError(activity.getString(R.string.invalid_source_size));
                        return;
                    } else {
                        TextInputLayout_SourceSize.setError(null);
                    }
                }
                if (filterDateButton.isChecked()) {
                    TextInputLayout TextInputLayout_SourceDate = activity.findViewById(R.id.TextInputLayout_SourceDate);
                    if (TextUtils.isEmpty(Date.trim())) {
                        TextInputLayout_SourceDate.setError(activity.getString(R.string.invalid_date_format));
                        return;
                    } else {
                        String format = "yyyy-MM-dd";
                        SimpleDateFormat sdf = new SimpleDateFormat(format);
                        // Non-lenient parsing rejects out-of-range parts, such as month 13 or day
                        // 32, instead of rolling them into the next month or year.
                        sdf.setLenient(false);
                        try {
                            sdf.parse(Date);
                        } catch (ParseException e) {
                            TextInputLayout_SourceDate.setError(activity.getString(R.string.invalid_date_format));
                            return;
                        }
                        TextInputLayout_SourceDate.setError(null);
                    }
                }
                TextInputLayout TextInputLayout_TargetName = activity.findViewById(R.id.TextInputLayout_TargetName);
                if (TextUtils.isEmpty(targetNameStr.trim())) {
                    // The target name reuses the invalid-filter-name message.
                    TextInputLayout_TargetName.setError(activity.getString(R.string.invalid_filter_name));
                    return;
                } else {
                    TextInputLayout_TargetName.setError(null);
                    // source stays "file_name" when no criterion button is checked; otherwise the
                    // checked button decides the value.
                    String source = "file_name";
                    if (filterNameButton.isChecked()) {
                        source = "file_name";
                    } else if (filterSizeButton.isChecked()) {
                        source = "file_size";
                    } else if (filterDateButton.isChecked()) {
                        source = "file_date";
                    }
                    // Every field is sent whatever the criterion, so inputs for criteria not
                    // chosen go with their current, possibly empty, text.
                    filter.put("username", activity.username);
                    filter.put("source", source);
                    filter.put("filter_name", fileName);
                    filter.put("filename", sourceNameStr);
                    filter.put("extension", sourceExtensionStr);
                    filter.put("size_condition", sizeCondition);
                    filter.put("size_value", sourceSizeStr);
                    filter.put("size_unit", sourceSizeUnitStr);
                    filter.put("date", Date);
                    filter.put("drive", driveName);
                    filter.put("target_name", targetNameStr);

                }
            }
            // Progress is shown only after validation passes; AddFilterErrorListener hides it
            // again if the request fails.
            activity.showProgress();
            // AddFilterResponseListener receives the same view references read above, including
            // the three criterion buttons.
            JsonObjectRequest addFilterRequest = new JsonObjectRequest(Request.Method.POST, url, filter,
                    new AddFilterResponseListener(activity, sourceSizeCondition,
                            sourceSizeUnit, targetDriveName, targetFilterName,
                            sourceName, sourceExtension, sourceSize, sourceDate,
                            targetName, filterNameButton, filterSizeButton, filterDateButton),
                    new AddFilterErrorListener(activity));
            // The arguments are an initial timeout of 60000 ms, one retry and a backoff multiplier
            // of 1.0. Volley adds timeout × multiplier before the retry, so the retry waits up to
            // 120000 ms.
            addFilterRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    1,
                    1.0f));
            // The queue sends the request asynchronously; the listeners run later, and onClick
            // returns at once.
            activity.requestQueue.add(addFilterRequest);
        } catch (JSONException e) {
            // The JSON puts are the only calls here that declare JSONException. If one throws, the
            // error is logged and nothing is sent.
            Log.v("DashboardActivity", e.getMessage());
        }
    }
}
