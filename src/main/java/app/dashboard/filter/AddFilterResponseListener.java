/*
 * Handles the server's reply to an add-filter request on the dashboard. It hides the progress
 * indicator, reads result.success from the JSON, and then takes one of two paths. On success it
 * shows a green message and resets the three spinners, six text fields and three radio buttons
 * passed in at construction. Otherwise it shows an error message. Any other throwable becomes a
 * toast and a crash report sent through the activity.
 */
package app.dashboard.filter;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import com.android.volley.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFilterResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivityArrangify activity;
    public final Spinner firstSpinner;
    public final Spinner secondSpinner;
    public final Spinner thirdSpinner;
    public final TextView valueView1;
    public final TextView valueView2;
    public final TextView valueView3;
    public final TextView valueView4;
    public final TextView valueView5;
    public final TextView valueView6;
    public final RadioButton radioOption1;
    public final RadioButton radioOption2;
    public final RadioButton radioOption3;

    public AddFilterResponseListener(DashboardActivityArrangify activity, Spinner firstSpinner, Spinner secondSpinner, Spinner thirdSpinner, TextView valueView1, TextView valueView2, TextView valueView3, TextView valueView4, TextView valueView5, TextView valueView6, RadioButton radioOption1, RadioButton radioOption2, RadioButton radioOption3) {
        this.activity = activity;
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.thirdSpinner = thirdSpinner;
        this.valueView1 = valueView1;
        this.valueView2 = valueView2;
        this.valueView3 = valueView3;
        this.valueView4 = valueView4;
        this.valueView5 = valueView5;
        this.valueView6 = valueView6;
        this.radioOption1 = radioOption1;
        this.radioOption2 = radioOption2;
        this.radioOption3 = radioOption3;
    }

    /**
     * hideProgress runs first, before any parsing, so the indicator is cleared even when the reply
     * is malformed or a later step throws.
     */
    @Override public void onResponse(JSONObject response) {
        activity.hideProgress();
        // Declared outside the inner try so the failure branch can log whatever result object was
        // read, or null if reading result itself failed.
        JSONObject json = null;
        try {
            boolean isSuccess = false;
            try {
                json = (JSONObject) response.get("result");
                // success is read as text and parsed with Boolean.parseBoolean, so only "true" in
                // any letter case counts; a JSON true also reads as "true", while "1" or "yes"
                // leave isSuccess false.
                String success = json.getString("success");
                isSuccess = Boolean.parseBoolean(success);
            } catch(JSONException jse) {
                Log.v("DashboardActivity", "Exception occurred " + jse.getMessage());
                TextView message = activity.findViewById(R.id.addFilterMessage);
                // Setting GONE and then VISIBLE leaves the message visible whatever its previous
                // state.
                message.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
            }
            if (isSuccess) {
                activity.findViewById(R.id.addFilter).setVisibility(View.VISIBLE);
                TextView message = activity.findViewById(R.id.addFilterMessage);
                message.setText(R.string.add_filter_success_message);
                // Only this branch sets the text colour; the error branch keeps whatever colour
                // the view already has.
                message.setTextColor(activity.getResources().getColor(R.color.green));
                message.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
                // The form is cleared only on success, so a failed attempt keeps the user's input
                // for another try.
                firstSpinner.setSelection(0);
                secondSpinner.setSelection(0);
                thirdSpinner.setSelection(0);
                valueView1.setText("");
                valueView2.setText("");
                valueView3.setText("");
                valueView4.setText("");
                valueView5.setText("");
                valueView6.setText("");
                radioOption1.setChecked(false);
                radioOption2.setChecked(false);
                radioOption3.setChecked(false);
            } else {
                Log.v("DashboardActivity", "Add filters unsuccessful, json is " + json);
                TextView message = activity.findViewById(R.id.addFilterMessage);
                message.setText(R.string.add_filter_error_message);
                message.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
            }
        } catch(Throwable t) {
            // The toast uses activity.activity as its context, and the full stack trace is
            // captured as a string and passed to reportCrash under the tag onAddFilter.
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            activity.reportCrash("onAddFilter", sw.toString());
        }
    }
}
