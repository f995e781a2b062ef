/*
 * Handles the reply to a preferences update. The values to save are taken at construction and
 * applied only after the server reports success. On success it shows a green success message,
 * switches AppCompat night mode from darkTheme and writes all eight values to the user's shared
 * preferences. On failure or unreadable JSON it shows the error message in the same view. Any
 * other Throwable is toasted and reported as "onUpdatePreferences", and progress is always hidden.
 */
package app.dashboard.filter;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Response;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdatePreferencesResponseListener implements Response.Listener {

    public final DashboardActivityArrangify activity;
    /**
     * These eight strings stay unused unless the reply reports success.
     */
    public final String darkTheme;
    public final String dateFormat;
    public final String compressExtension;
    public final String encryptExtension;
    public final String overwriteFile;
    public final String sharedDrives;
    public final String smartView;
    public final String customView;

    public UpdatePreferencesResponseListener(DashboardActivityArrangify activity, String darkTheme, String dateFormat, String compressExtension, String encryptExtension, String overwriteFile, String sharedDrives, String smartView, String customView) {
        this.activity = activity;
        this.darkTheme = darkTheme;
        this.dateFormat = dateFormat;
        this.compressExtension = compressExtension;
        this.encryptExtension = encryptExtension;
        this.overwriteFile = overwriteFile;
        this.sharedDrives = sharedDrives;
        this.smartView = smartView;
        this.customView = customView;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        JSONObject result = null;
        try {
            boolean success;
            try {
                // A non-object "result" throws ClassCastException, which skips the inner handler
                // and reaches the Throwable branch.
                result = (JSONObject) json.get("result");
                success = Boolean.parseBoolean(result.getString("success"));
            } catch (JSONException e) {
                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                TextView message = activity.findViewById(R.id.updatePreferencesMessage);
                message.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
                success = false;
            }
            if (success) {
                activity.findViewById(R.id.updatePreferences).setVisibility(View.VISIBLE);
                TextView message = activity.findViewById(R.id.updatePreferencesMessage);
                message.setText(R.string.update_preferences_success_message);
                // The text color is set only on this path.
                message.setTextColor(activity.getResources().getColor(R.color.green));
                message.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
                // Only the exact lowercase "true" turns night mode on; "True", "yes" or null all
                // select day mode.
                if ("true".equals(darkTheme)) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                // Mode 0 is Context.MODE_PRIVATE. apply() writes in the background rather than
                // blocking the way commit() does.
                activity.getSharedPreferences(activity.getString(R.string.user_pref_name), 0).edit()
                        .putString("date_format", dateFormat)
                        .putString("compress_extension", compressExtension)
                        .putString("encrypt_extension", encryptExtension)
                        .putString("overwrite_file", overwriteFile)
                        .putString("dark_theme", darkTheme)
                        .putString("shared_drives", sharedDrives)
                        .putString("smart_view", smartView)
                        .putString("custom_view", customView)
                        .apply();
            } else {
                // This path does not make the updatePreferences container visible; only the
                // success path does.
                Log.v("DashboardActivity", "Update preferences unsuccessful, json is " + result);
                TextView message = activity.findViewById(R.id.updatePreferencesMessage);
                message.setText(R.string.update_preferences_error_message);
                message.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            activity.reportCrash("onUpdatePreferences", errors.toString());
        } finally {
            // This runs after success, failure and caught crashes.
            activity.hideProgress();
        }
    }
}
