/*
 * Applies a language code saved in shared preferences to every activity extending this class, so
 * resources resolve in that language. The code is read when the base context is attached and, on
 * API 21 to 25, again when an override configuration is applied.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.mivinex.topaz.R;

import java.util.Locale;

public class LocaleActivity extends AppCompatActivity {
    @Override
    public void applyOverrideConfiguration(Configuration newBase) {
        // Only API 21 through 25 take this path; the locale goes on the override configuration
        // before the superclass applies it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            newBase.setLocale(loadSavedLocale(this.getApplicationContext()));
        }
        super.applyOverrideConfiguration(newBase);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        if (newBase != null) {
            Locale locale = loadSavedLocale(newBase);

            Locale.setDefault(locale);

            // Above API 24 the base context is replaced by a configuration context with the
            // locale; older versions change the shared resources' configuration in place.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
                configuration.setLocale(locale);
                newBase = newBase.createConfigurationContext(configuration);
            } else {
                Resources resources = newBase.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }

        super.attachBaseContext(newBase);
    }

    public Locale loadSavedLocale(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.lang_pref_name), Context.MODE_PRIVATE);
        // With no saved code, English is used; the code becomes a language-only Locale that is
        // also set as the JVM default.
        String language = preferences.getString("languageCode", "en");
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return locale;
    }
}
