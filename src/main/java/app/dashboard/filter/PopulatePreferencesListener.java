/*
 * Copies user preferences from a server reply into the app's private SharedPreferences and applies
 * the dark-theme setting. It reads the "result" object and takes each optional key, or a built-in
 * default when the key is absent. Only when result.success parses as true does it set the night
 * mode and write all eight values in one edit. A JSONException is only logged; any other throwable
 * is toasted and reported as "populatePreferences", and hideProgress runs in finally.
 */
package app.dashboard.filter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Response;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class PopulatePreferencesListener implements Response.Listener {

    public final DashboardActivityArrangify activity;

    public PopulatePreferencesListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        // The response must be a JSONObject. This cast sits outside the try, so a mismatch escapes
        // the handlers and the finally below.
        JSONObject json = (JSONObject) response;
        try {
            JSONObject result = (JSONObject) json.get("result");
            // parseBoolean is true only for "true" in any letter case. A missing "success" key
            // throws JSONException, and then nothing is saved.
            boolean success = Boolean.parseBoolean(result.getString("success"));
            // Each setting falls back to a default when its key is absent; for example, a reply
            // without "compress_extension" stores ".zip". getString turns a present value into a
            // string.
            String dateFormat = result.has("date_format") ? result.getString("date_format") : "MM-dd-yyyy hh:mm:ss";
            String compressExtension = result.has("compress_extension") ? result.getString("compress_extension") : ".zip";
            String encryptExtension = result.has("encrypt_extension") ? result.getString("encrypt_extension") : ".enc";
            String overwriteFile = result.has("overwrite_file") ? result.getString("overwrite_file") : "true";
            String darkTheme = result.has("dark_theme") ? result.getString("dark_theme") : "false";
            String sharedDrives = result.has("shared_drives") ? result.getString("shared_drives") : "false";
            String smartView = result.has("smart_view") ? result.getString("smart_view") : "false";
            String customView = result.has("custom_view") ? result.getString("custom_view") : "false";
            if (success) {
                // Only the exact lowercase string "true" turns night mode on; "True" or a missing
                // key turns it off.
                if ("true".equals(darkTheme)) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background; all eight keys are set in one edit.
                activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE).edit()
                        .putString("date_format", dateFormat).putString("compress_extension", compressExtension)
                        .putString("encrypt_extension", encryptExtension).putString("overwrite_file", overwriteFile)
                        .putString("dark_theme", darkTheme).putString("shared_drives", sharedDrives)
                        .putString("smart_view", smartView).putString("custom_view", customView).apply();
            }
        } catch (JSONException e) {
            Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
        } catch (Throwable e) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            activity.reportCrash("populatePreferences", writer.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
