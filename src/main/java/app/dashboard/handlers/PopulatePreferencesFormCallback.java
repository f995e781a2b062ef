/*
 * Fills the preferences form from a Volley JSON response and caches the same values locally. It
 * reads the "result" object and takes six settings from it, with a default for any missing key.
 * Only when "success" parses as true does it select the matching spinner entries, set the two
 * extension fields and write all six strings into the user SharedPreferences. The progress
 * indicator is hidden on every path. A JSON error is only logged, while any other throwable shows
 * a crash toast and sends its stack trace through reportCrash under "populatePreferences".
 */
package app.dashboard.handlers;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public final class PopulatePreferencesFormCallback implements Response.Listener {

  public final DashboardActivity activity;

  public PopulatePreferencesFormCallback(DashboardActivity act) {
    activity = act;

  }

  @Override
  public final void onResponse(Object response) {
    final DashboardActivity activity = this.activity;
    com.mivinex.syndoclib.ui.dashboard.DashboardActivity act = activity;
    final String dateFormat;
    final String compressType;
    final String overwrite;
    final String darkTheme;
    final String sharedDrives;
    final String encryptType;
    // A response that is not a JSONObject throws ClassCastException, which is handled by the
    // Throwable branch below.
    final JSONObject obj = (JSONObject) response;
    try {
      JSONObject output = (JSONObject) obj.get("result");
      // "success" is read as text and parsed, so only "true" in any letter case counts as success;
      // a missing "result" or "success" throws JSONException.
      boolean success = Boolean.parseBoolean(output.getString("success"));
      // Each setting falls back to a default when its key is absent, so the cache write below
      // always receives six values.
      if(output.has("date_format")) {
        dateFormat = output.getString("date_format");
      }
      else {
        dateFormat = "MM-dd-yyyy hh:mm:ss";
      }
      if(output.has("compress_extension")) {
        compressType = output.getString("compress_extension");
      }
      else {
        compressType = ".zip";
      }
      if(output.has("encrypt_extension")) {
        encryptType = output.getString("encrypt_extension");
      }
      else {
        encryptType = ".enc";
      }
      if(output.has("overwrite_file")) {
        overwrite = output.getString("overwrite_file");
      }
      else {
        overwrite = "true";
      }
      if(output.has("dark_theme")) {
        darkTheme = output.getString("dark_theme");
      }
      else {
        darkTheme = "false";
      }
      if(output.has("shared_drives")) {
        sharedDrives = output.getString("shared_drives");
      }
      else {
        sharedDrives = "false";
      }
      if(success) {
        Spinner editDateSpinner = (Spinner) act.activity.findViewById(R.id.EditDateFormat);
        TextView compressText = (TextView) act.activity.findViewById(R.id.EditCompressExtension);
        TextView encryptText = (TextView) act.activity.findViewById(R.id.EditEncryptExtension);
        Spinner overwriteSpinner = (Spinner) act.activity.findViewById(R.id.EditOverwriteFile);
        Spinner darkThemeSpinner = (Spinner) act.activity.findViewById(R.id.EditDarkTheme);
        Spinner sffSpinner = (Spinner) act.activity.findViewById(R.id.EditSharedDrives);
        if(editDateSpinner != null && compressText != null
           && encryptText != null && overwriteSpinner != null && darkTheme != null) {
          // The date spinner is matched by exact string against the date_formats array; if the
          // server's format is not in the array, the loop finds no match and the spinner keeps its
          // current selection.
          String[] arr = act.getResources().getStringArray(R.array.date_formats);
          for(int i=0; i<arr.length; i++) {
            if(arr[i].equals(dateFormat)) {
              editDateSpinner.setSelection(i);
              break;
            }
          }
          compressText.setText(compressType);
          encryptText.setText(encryptType);
          //overwriting option
          if("true".equals(overwrite)){
            overwriteSpinner.setSelection(0);
          }
          else {
            overwriteSpinner.setSelection(1);
          }
          //darkmode
          if("true".equals(darkTheme)){
            darkThemeSpinner.setSelection(0);
          }
          else {
            darkThemeSpinner.setSelection(1);
          }
          //sharedmode
          if("true".equals(sharedDrives)){
            sffSpinner.setSelection(0);
          }
          else {
            sffSpinner.setSelection(1);
          }
        }
        // Mode 0 is Context.MODE_PRIVATE, and apply() writes in the background. The cache is
        // written whenever success is true, even if the form views were not found.
        SharedPreferences pref =  act.getSharedPreferences(act.getString(R.string.user_pref_name),0);
        pref.edit().putString("date_format", dateFormat).putString("compress_extension", compressType)
                .putString("encrypt_extension", encryptType).putString("overwrite_file", overwrite)
                .putString("dark_theme", darkTheme).putString("shared_drives", sharedDrives).apply();
      }
      // Reached after both successful and unsuccessful replies, so the progress indicator never
      // stays up once parsing completes.
      act.hideProgress();
    }
    catch (JSONException e) {
      act.hideProgress();
      // A malformed reply is only logged; unlike the Throwable branch, no toast is shown.
      Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
    }
    catch (Throwable t) {
      act.hideProgress();
      Toast.makeText(act.activity, act.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      t.printStackTrace(pw);
      act.reportCrash("populatePreferences", sw.toString());
    }
  }
}
