/*
 * Applies the user's preferences from a server reply to the dashboard's settings screen and stores
 * them locally. Each setting is read as a string from the reply's result object, with a default
 * used when the key is absent. On success the values select entries in the settings spinners, fill
 * the two extension fields, and are written to the user's shared preferences file. Progress is
 * hidden on the normal path and in each error handler.
 */
package app.dashboard.filter;

import android.util.Log;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreferencesResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivityArrangify activity;

    public PreferencesResponseListener(DashboardActivityArrangify dashboardActivityArrangify) {
        this.activity = dashboardActivityArrangify;
    }

    @Override
    public final void onResponse(JSONObject response) {
        DashboardActivityArrangify dashboard = this.activity;

        try {
            // A reply without a "result" object throws JSONException, which is only logged.
            JSONObject jsonObject = (JSONObject) response.get("result");

            boolean success = Boolean.parseBoolean(jsonObject.getString("success"));
            // Missing keys take fixed defaults. For example, a reply holding only success "true"
            // yields "MM-dd-yyyy hh:mm:ss", ".zip", ".enc", overwrite "true" and "false" for the
            // four remaining flags.
            String date_format = jsonObject.has("date_format") ? jsonObject.getString("date_format") : "MM-dd-yyyy hh:mm:ss";
            String compress_extension = jsonObject.has("compress_extension") ? jsonObject.getString("compress_extension") : ".zip";
            String encrypt_extension = jsonObject.has("encrypt_extension") ? jsonObject.getString("encrypt_extension") : ".enc";
            String overwrite_file = jsonObject.has("overwrite_file") ? jsonObject.getString("overwrite_file") : "true";
            String dark_theme = jsonObject.has("dark_theme") ? jsonObject.getString("dark_theme") : "false";
            String shared_drives = jsonObject.has("shared_drives") ? jsonObject.getString("shared_drives") : "false";
            String smart_view = jsonObject.has("smart_view") ? jsonObject.getString("smart_view") : "false";
            String custom_view = jsonObject.has("custom_view") ? jsonObject.getString("custom_view") : "false";

            // When success is anything but "true", neither the settings screen nor the stored
            // preferences change.
            if (success) {
                Spinner dateFormatSpinner = dashboard.activity.findViewById(R.id.EditDateFormat);
                TextView compressExtTextView = dashboard.activity.findViewById(R.id.EditCompressExtension);
                TextView encryptExtTextView = dashboard.activity.findViewById(R.id.EditEncryptExtension);
                Spinner overwriteFileSpinner = dashboard.activity.findViewById(R.id.EditOverwriteFile);
                Spinner darkThemeSpinner = dashboard.activity.findViewById(R.id.EditDarkTheme);
                Spinner sharedDrivesSpinner = dashboard.activity.findViewById(R.id.EditSharedDrives);
                Spinner smartViewSpinner = dashboard.activity.findViewById(R.id.EditSmartView);
                Spinner customViewSpinner = dashboard.activity.findViewById(R.id.EditCustomView);

                if (dateFormatSpinner != null && compressExtTextView != null && encryptExtTextView != null && overwriteFileSpinner != null && dark_theme != null) {
                    String[] dateFormatArray = dashboard.getResources().getStringArray(R.array.date_formats);

                    // The spinner moves to the entry in the date_formats array that equals the
                    // date format exactly. With no match the loop ends and the spinner keeps its
                    // current selection.
                    for (int i = 0; i < dateFormatArray.length; ++i) {
                        if (dateFormatArray[i].equals(date_format)) {
                            dateFormatSpinner.setSelection(i);
                            break;
                        }
                    }

                    compressExtTextView.setText(compress_extension);
                    encryptExtTextView.setText(encrypt_extension);

                    // Each yes/no spinner uses position 0 for "true" and position 1 for anything
                    // else. Because equals is case-sensitive, "TRUE" or "yes" selects position 1.
                    if ("true".equals(overwrite_file)) {
                        overwriteFileSpinner.setSelection(0);
                    } else {
                        overwriteFileSpinner.setSelection(1);
                    }

                    if ("true".equals(dark_theme)) {
                        darkThemeSpinner.setSelection(0);
                    } else {
                        darkThemeSpinner.setSelection(1);
                    }

                    if ("true".equals(shared_drives)) {
                        sharedDrivesSpinner.setSelection(0);
                    } else {
                        sharedDrivesSpinner.setSelection(1);
                    }

                    if ("true".equals(smart_view)) {
                        smartViewSpinner.setSelection(0);
                    } else {
                        smartViewSpinner.setSelection(1);
                    }

                    if ("true".equals(custom_view)) {
                        customViewSpinner.setSelection(0);
                    } else {
                        customViewSpinner.setSelection(1);
                    }
                }

                // The values are stored even when the view block above was skipped. They use the
                // reply's own key names in the file named by user_pref_name, opened in private
                // mode 0, and apply writes them without blocking the caller.
                dashboard.getSharedPreferences(dashboard.getString(R.string.user_pref_name), 0).edit()
                        .putString("date_format", date_format)
                        .putString("compress_extension", compress_extension)
                        .putString("encrypt_extension", encrypt_extension)
                        .putString("overwrite_file", overwrite_file)
                        .putString("dark_theme", dark_theme)
                        .putString("shared_drives", shared_drives)
                        .putString("smart_view", smart_view)
                        .putString("custom_view", custom_view)
                        .apply();
            }

            // When something throws, this call is skipped and the handlers below hide progress.
            dashboard.hideProgress();
        } catch (JSONException e) {
            // A missing result or success field ends here and is only logged. All JSON reads come
            // before any view update, so nothing on screen or in storage has changed.
            dashboard.hideProgress();
            Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
        } catch (Throwable e) {
            // Any other failure, such as a result that fails the JSONObject cast, shows a crash
            // toast and reports the stack trace under "populatePreferences".
            dashboard.hideProgress();
            Toast.makeText(dashboard.activity, dashboard.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            dashboard.reportCrash("populatePreferences", writer.toString());
        }
    }
}
