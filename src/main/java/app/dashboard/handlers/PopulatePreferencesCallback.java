/*
 * Loads the user's saved preferences from the server response into local shared preferences and
 * applies the theme. Each of the six settings starts at a default and is replaced when the
 * matching key is present in result. The values are persisted and the night mode set only when
 * result.success parses as true. A JSONException anywhere (for example a missing result or success
 * key) is logged and skips all writes. Any other throwable is turned into a toast and crash
 * report, and the progress indicator is hidden on every exit.
 */
package app.dashboard.handlers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class PopulatePreferencesCallback implements com.android.volley.Response.Listener {
    public final DashboardActivity activity;

    public PopulatePreferencesCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object obj) {
        DashboardActivity activity = this.activity;
        JSONObject jsonResponse = (JSONObject) obj;
        try {
            JSONObject result = (JSONObject) jsonResponse.get("result");
            // On Android, getString coerces non-string JSON values, so both a boolean true and the
            // string "true" make status true.
            boolean status = Boolean.parseBoolean(result.getString("success"));
            String darkTheme = "false";
            // The defaults are what get stored for keys the server omits. A reply holding only
            // success "true" saves "MM-dd-yyyy hh:mm:ss", ".zip", ".enc", overwrite "true", dark
            // theme "false" and shared drives "false", and selects light mode.
            String dateFormat = "MM-dd-yyyy hh:mm:ss";
            String compressExtension = ".zip";
            String encryptExtension = ".enc";
            String overwriteFile = "true";
            String sharedDrive = "false";
            // Each key is checked with has() first so an absent setting keeps its default instead
            // of throwing from getString.
            if (result.has("date_format")) {
                dateFormat = result.getString("date_format");
            }
            if (result.has("compress_extension")) {
                compressExtension = result.getString("compress_extension");
            }
            if (result.has("encrypt_extension")) {
                encryptExtension = result.getString("encrypt_extension");
            }
            if (result.has("overwrite_file")) {
                overwriteFile = result.getString("overwrite_file");
            }
            if (result.has("dark_theme")) {
                darkTheme = result.getString("dark_theme");
            }

            // The server key is plural "shared_drives", and it is stored locally under the same
            // name.
            if (result.has("shared_drives")) {
                sharedDrive = result.getString("shared_drives");
            }

            // Settings are read before the success check, but nothing is written unless status is
            // true.
            if (status) {
                // 2 selects the dark night mode, 1 the light one
                if ("true".equals(darkTheme)) {
                    androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(2);
                } else {
                    androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(1);
                }
                // apply() writes asynchronously, so a read right after this call through the same
                // preferences object sees the new values, while the disk write may still be
                // pending.
                activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE)
                        .edit()
                        .putString("date_format", dateFormat)
                        .putString("compress_extension", compressExtension)
                        .putString("encrypt_extension", encryptExtension)
                        .putString("overwrite_file", overwriteFile)
                        .putString("dark_theme", darkTheme)
                        .putString("shared_drives", sharedDrive)
                        .apply();
            }
        } catch (JSONException e) {
            Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            String stackTrace = errors.toString();
            // Crash reports from this handler carry the tag "populatePreferences".
            activity.reportCrash("populatePreferences", stackTrace);
        } finally {
            activity.hideProgress();
        }
    }
}
