/*
 * Completes a preferences save once the server replies. The constructor captures the values the
 * user submitted, and they are written to local shared preferences only after result.success
 * parses as true. On success it shows the container with a green success message, sets the night
 * mode from darkTheme and persists all six values. A parse failure or false status leaves local
 * preferences untouched and shows the error message instead. Unexpected throwables become a toast
 * and crash report, and hideProgress runs in the finally block.
 */
package app.dashboard.handlers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdatePreferencesResponseCallback implements com.android.volley.Response.Listener {
    public final DashboardActivity activity;
    /**
     * These fields hold the submitted values; the server reply itself supplies only the success
     * flag, not the settings.
     */
    public final String darkTheme;
    public final String dateFormat;
    public final String compressExtension;
    public final String encryptExtension;
    public final String overwriteFile;
    public final String sharedDrives;

    public UpdatePreferencesResponseCallback(DashboardActivity activity, String darkTheme, String dateFormat, String compressExtension, String encryptExtension, String overwriteFile, String sharedDrives) {
        this.activity = activity;
        this.darkTheme = darkTheme;
        this.dateFormat = dateFormat;
        this.compressExtension = compressExtension;
        this.encryptExtension = encryptExtension;
        this.overwriteFile = overwriteFile;
        this.sharedDrives = sharedDrives;
    }

    @Override
    public final void onResponse(Object obj) {
        DashboardActivity activity = this.activity;
        String darkTheme = this.darkTheme;
        String dateFormat = this.dateFormat;
        String compressExtension = this.compressExtension;
        String encryptExtension = this.encryptExtension;
        String overwriteFile = this.overwriteFile;
        String sharedDrives = this.sharedDrives;
        JSONObject jsonResponse = (JSONObject) obj;
        try {
            boolean status = false;
            JSONObject result = null;
            try {
                // A JSONException here (missing "result" or "success") leaves status false, so the
                // else branch below logs the reply and sets the error text.
                result = (JSONObject) jsonResponse.get("result");
                status = Boolean.parseBoolean(result.getString("success"));
            } catch (JSONException e) {
                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                TextView updatePreferencesMessage = activity.findViewById(R.id.updatePreferencesMessage);
                // The message is only hidden and re-shown here; its text is set by the else branch
                // that follows.
                updatePreferencesMessage.setVisibility(View.GONE);
                updatePreferencesMessage.setVisibility(View.VISIBLE);
            }

            // Only "true" in any letter case counts; for example, "false", "yes" or a missing key
            // all take the error branch.
            if (status) {
                activity.findViewById(R.id.updatePreferences).setVisibility(View.VISIBLE);
                TextView updatePreferencesMessage = activity.findViewById(R.id.updatePreferencesMessage);
                updatePreferencesMessage.setText(R.string.update_preferences_success_message);
                // Resources.getColor without a theme argument resolves green from the activity's
                // resources.
                updatePreferencesMessage.setTextColor(activity.getResources().getColor(R.color.green));
                updatePreferencesMessage.setVisibility(View.GONE);
                updatePreferencesMessage.setVisibility(View.VISIBLE);
                // 2 selects the dark night mode, 1 the light one
                if ("true".equals(darkTheme)) {
                    androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(2);
                } else {
                    androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(1);
                }
                // The keys match the ones PopulatePreferencesCallback writes, so a later load and
                // this save share the same preference entries.
                activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE)
                        .edit()
                        .putString("date_format", dateFormat)
                        .putString("compress_extension", compressExtension)
                        .putString("encrypt_extension", encryptExtension)
                        .putString("overwrite_file", overwriteFile)
                        .putString("dark_theme", darkTheme)
                        .putString("shared_drives", sharedDrives)
                        .apply();
            } else {
                // result is null in the log when parsing never reached "result".
                Log.v("DashboardActivity", "Update preferences unsuccessful, json is " + result);
                TextView updatePreferencesMessage = activity.findViewById(R.id.updatePreferencesMessage);
                updatePreferencesMessage.setText(R.string.update_preferences_error_message);
                updatePreferencesMessage.setVisibility(View.GONE);
                updatePreferencesMessage.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            String stackTrace = errors.toString();
            activity.reportCrash("onUpdatePreferences", stackTrace);
        } finally {
            activity.hideProgress();
        }
    }
}
