/*
 * Fills the filter form from a server reply describing one filter. It first hides progress and
 * resets the Edit* spinners, text fields and source radio buttons. It then reads "result" and,
 * only when success is true and a "filter" object exists, writes each present key into the
 * matching Update* view. The "source" value picks which radio button is activated and which fields
 * are read. JSON errors are only logged, while other Throwables produce a crash toast and a
 * "populateFilters" report.
 */
package app.dashboard.filter;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopulateFiltersResponseListener implements Response.Listener {
    public final DashboardActivityArrangify activity;

    public PopulateFiltersResponseListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject json = ((JSONObject) response);
        // This is called before any parsing, so the indicator is gone even when the reply is empty
        // or malformed.
        activity.hideProgress();

        Spinner sizeCondition = activity.findViewById(R.id.EditSizeCondition);
        Spinner sizeUnit = activity.findViewById(R.id.EditSizeUnit);
        Spinner drive = activity.findViewById(R.id.EditDriveName);

        TextView filterName = activity.findViewById(R.id.EditFilterName);
        TextView sourceName = activity.findViewById(R.id.EditSourceName);
        TextView sourceExtension = activity.findViewById(R.id.EditSourceExtension);
        TextView sourceSize = activity.findViewById(R.id.EditSourceSize);
        TextView sourceDate = activity.findViewById(R.id.EditSourceDate);
        TextView targetName = activity.findViewById(R.id.EditTargetName);
        RadioButton rbFileName = activity.findViewById(R.id.textViewUpdateSourceName);
        RadioButton rbFileSize = activity.findViewById(R.id.textViewUpdateSourceSize);
        RadioButton rbFileDate = activity.findViewById(R.id.textViewUpdateSourceDate);

        // The reset runs before the reply is read, so a failed reply or one without a filter
        // leaves these views blank.
        sizeCondition.setSelection(0);
        sizeUnit.setSelection(0);
        drive.setSelection(0);

        filterName.setText("");
        sourceName.setText("");
        sourceExtension.setText("");
        sourceSize.setText("");
        sourceDate.setText("");
        targetName.setText("");
        rbFileName.setChecked(false);
        rbFileSize.setChecked(false);
        rbFileDate.setChecked(false);

        try {
            // A missing "result" or "success" key throws JSONException and is only logged. A
            // non-object "result" throws ClassCastException and takes the crash path.
            JSONObject result = (JSONObject) json.get("result");
            boolean success = Boolean.parseBoolean(result.getString("success"));
            // Both conditions must hold; a successful reply without a "filter" object fills
            // nothing.
            if (success && result.has("filter")) {
                JSONObject item = result.getJSONObject("filter");
                if (item.has("filter_name")) {
                    String value = item.getString("filter_name");
                    TextView view = activity.findViewById(R.id.UpdateFilterName);
                    view.setText(value);
                }
                // Only "file_name", "file_size" and "file_date" are recognised. Any other source
                // leaves all three radio buttons unchecked and their fields untouched.
                if (item.has("source")) {
                    String value = item.getString("source");
                    if (value.equals("file_name")) {
                        // callOnClick runs only the button's attached click listener and does not
                        // change its checked state, which is why setChecked follows.
                        rbFileName.callOnClick();
                        rbFileName.setChecked(true);
                        if (item.has("name")) {
                            value = item.getString("name");
                            TextView view = activity.findViewById(R.id.UpdateSourceName);
                            view.setText(value);
                        }
                        if (item.has("extension")) {
                            value = item.getString("extension");
                            TextView view = activity.findViewById(R.id.UpdateSourceExtension);
                            view.setText(value);
                        }
                    } else if (value.equals("file_size")) {
                        rbFileSize.callOnClick();
                        rbFileSize.setChecked(true);
                        if (item.has("size_condition")) {
                            value = item.getString("size_condition");
                            Spinner spinner = activity.findViewById(R.id.UpdateSizeCondition);
                            // Exactly ">" selects entry 0; any other condition, for example "<" or
                            // ">=", selects entry 1.
                            if (value.equals(">")) {
                                spinner.setSelection(0);
                            } else {
                                spinner.setSelection(1);
                            }
                        }
                        if (item.has("size_value")) {
                            value = item.getString("size_value");
                            TextView view = activity.findViewById(R.id.UpdateSourceSize);
                            view.setText(value);
                        }
                        if (item.has("size_unit")) {
                            value = item.get("size_unit").toString();
                            Spinner spinner = activity.findViewById(R.id.UpdateSizeUnit);
                            // The comparisons ignore case: "MB" or "mb" gives entry 0, "kB" or
                            // "KB" gives entry 1, and anything else, such as "GB", gives entry 2.
                            if (value.equalsIgnoreCase("MB")) {
                                spinner.setSelection(0);
                            } else if (value.equalsIgnoreCase("kB")) {
                                spinner.setSelection(1);
                            } else {
                                spinner.setSelection(2);
                            }
                        }
                    } else if (value.equals("file_date")) {
                        rbFileDate.callOnClick();
                        rbFileDate.setChecked(true);
                        if (item.has("date")) {
                            // The raw value is read with get and shown in its text form, so a
                            // numeric date is displayed as its digits.
                            value = item.get("date").toString();
                            TextView view = activity.findViewById(R.id.UpdateSourceDate);
                            view.setText(value);
                        }
                    }
                }
                if (item.has("drive")) {
                    String value = item.get("drive").toString();
                    Spinner spinner = activity.findViewById(R.id.UpdateDriveName);

                    // The adapter is rebuilt from the activity's current account emails on each
                    // reply.
                    List<String> accountEmails = activity.getAccountEmails();
                    ArrayAdapter<String> arrayAdapter =
                            new ArrayAdapter<String>(activity.activity, android.R.layout.simple_spinner_item, accountEmails);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(arrayAdapter);
                    // indexOf needs an exact, case-sensitive match and returns -1 when the stored
                    // drive is not among the emails.
                    spinner.setSelection(accountEmails.indexOf(value));
                }
                if (item.has("target_name")) {
                    String value = item.get("target_name").toString();
                    TextView view = activity.findViewById(R.id.UpdateTargetName);
                    view.setText(value);
                }
            }
        } catch (JSONException e) {
            // JSON errors only log here, with no toast and no crash report.
            Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            activity.reportCrash("populateFilters", errors.toString());
            activity.hideProgress();
        }
    }
}
