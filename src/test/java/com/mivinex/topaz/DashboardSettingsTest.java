package com.mivinex.topaz;

import static com.mivinex.topaz.DashboardJobsTest.app;
import static com.mivinex.topaz.DashboardJobsTest.clickDialogButton;
import static com.mivinex.topaz.DashboardJobsTest.fromStart;
import static com.mivinex.topaz.DashboardJobsTest.open;
import static com.mivinex.topaz.DashboardJobsTest.settle;
import static com.mivinex.topaz.DashboardJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard's settings, preferences and filters (issue 9), checked on screen and read back from the backend. */
@Config(qualifiers = "h1200dp")
public class DashboardSettingsTest extends AppTest {

    /** Posts to the backend with the session the app uses (the default cookie store) and returns the "result" object. */
    private static JSONObject backendResult(String api, String body) throws Exception {
        // No cookie is set here, so the request reaches the signed-in user only if the
        // process-wide cookie handler already holds the app's session. A status of 400 or above
        // makes getInputStream throw, which fails the test before any assertion.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/" + api).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // A reply without a "result" object throws JSONException, so a malformed answer fails
        // here.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result");
    }

    /** AppCompat keeps the delegates of live activities in a static set, which outlives a Robolectric test; a night-mode
     *  switch would recreate earlier tests' activities, which Robolectric cannot do. Keeps only this dashboard's. */
    @SuppressWarnings("unchecked")
    private static void keepOnlyDelegateOf(DashboardActivityArrangify dashboard) throws Exception {
        // The field is private and looked up by name; if AppCompat renames it, getDeclaredField
        // throws NoSuchFieldException. The removeIf below also drops cleared references, because
        // their get() returns null, which never equals the dashboard's delegate.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<WeakReference<AppCompatDelegate>>) delegates.get(null)).removeIf(ref -> ref.get() != dashboard.getDelegate());
    }

    private static void type(DashboardActivityArrangify dashboard, int id, String text) {
        ((TextView) dashboard.findViewById(id)).setText(text);
    }

    private static String error(DashboardActivityArrangify dashboard, int layoutId) {
        CharSequence error = ((TextInputLayout) dashboard.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    private static String selected(DashboardActivityArrangify dashboard, int spinnerId) {
        return ((Spinner) dashboard.findViewById(spinnerId)).getSelectedItem().toString();
    }

    private static void click(DashboardActivityArrangify dashboard, int id) {
        dashboard.findViewById(id).performClick();
        settle(dashboard);
    }

    /** The filter rows the list shows, as their text ("id\tname"). */
    private static List<String> filterRows(DashboardActivityArrangify dashboard) {
        ListView list = dashboard.findViewById(R.id.filterListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.filterTextView)).getText().toString());
        }
        return rows;
    }

    private static View filterRow(DashboardActivityArrangify dashboard, String name) {
        ListView list = dashboard.findViewById(R.id.filterListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.filterTextView)).getText().toString().endsWith("\t" + name)) {
                return row;
            }
        }
        throw new AssertionError("no filter row " + name + " in " + filterRows(dashboard));
    }

    /**
     * Builds a file_name filter with an empty size_value and date. The name, drive and target are
     * pasted in without JSON escaping, so they must contain no quotes or backslashes.
     */
    private static String filter(String name, String drive, String target) {
        return "{\"source\":\"file_name\",\"filter_name\":\"" + name + "\",\"filename\":\"report\",\"extension\":\".pdf\","
                + "\"size_condition\":\">\",\"size_value\":\"\",\"size_unit\":\"MB\",\"date\":\"\",\"drive\":\"" + drive
                + "\",\"target_name\":\"" + target + "\"}";
    }

    @Test
    public void settingsArePrefilledAndSaved() throws Exception {
        signUp("ds-settings", "password1");
        DashboardActivityArrangify dashboard = open(fromStart("ds-settings"));

        shadowOf(dashboard).clickMenuItem(R.id.updateSettingsMenuItem);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.updateSettings).getVisibility());
        assertEquals("ds-settings", text(dashboard, R.id.EditName));
        assertEquals("ds-settings@example.com", text(dashboard, R.id.EditEmail));
        type(dashboard, R.id.EditName, "Dana Smith");
        type(dashboard, R.id.EditEmail, "dana@example.org");
        type(dashboard, R.id.EditOldPassword, "password1");
        type(dashboard, R.id.EditNewPassword, "password22");
        click(dashboard, R.id.updateSettingsButton);

        assertEquals(app().getString(R.string.update_settings_success_message), text(dashboard, R.id.updateSettingsMessage));
        assertEquals(app().getColor(R.color.green), ((TextView) dashboard.findViewById(R.id.updateSettingsMessage)).getCurrentTextColor());
        // Both password fields are emptied after a successful save. Concatenating them checks both
        // at once.
        assertEquals("", text(dashboard, R.id.EditOldPassword) + text(dashboard, R.id.EditNewPassword));
        JSONObject details = backendResult("update_settings", "{\"action\":\"getDetails\"}");
        assertEquals("Dana Smith", details.getString("name"));
        assertEquals("dana@example.org", details.getString("email"));
        // Logging in with the new password shows the change reached the backend, not only the
        // form.
        assertTrue(backendResult("login_service", "{\"username\":\"ds-settings\",\"password\":\"password22\"}").getBoolean("success"));
    }

    @Test
    public void preferencesAreFilledSavedAndStored() throws Exception {
        signUp("ds-prefs", "password1");
        backendResult("update_preferences", "{\"date_format\":\"yyyy-MM-dd HH:mm:ss\",\"compress_extension\":\".tar\","
                + "\"encrypt_extension\":\".aes\",\"overwrite_file\":\"false\",\"dark_theme\":\"false\",\"shared_drives\":\"true\","
                + "\"smart_view\":\"true\",\"custom_view\":\"false\"}");
        // Robolectric cannot give a recreated activity the night configuration, so AppCompat would recreate the
        // dashboard over and over; declared as handling uiMode changes, it stays one instance (as with configChanges).
        ActivityInfo info = app().getPackageManager().getActivityInfo(new ComponentName(app(), DashboardActivityArrangify.class), 0);
        // configChanges is a bit mask: the OR keeps whatever the manifest already declares. It
        // must be registered before the dashboard is opened below, or the running instance would
        // not carry it.
        info.configChanges |= ActivityInfo.CONFIG_UI_MODE;
        shadowOf(app().getPackageManager()).addOrUpdateActivity(info);
        DashboardActivityArrangify dashboard = open(fromStart("ds-prefs"));

        shadowOf(dashboard).clickMenuItem(R.id.updatePreferencesMenuItem);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.updatePreferences).getVisibility());
        // The expected order follows the eight keys posted above: spinners give their labels and
        // text fields their text.
        assertEquals(Arrays.asList("yyyy-MM-dd HH:mm:ss", ".tar", ".aes", "false", "false", "true", "true", "false"),
                Arrays.asList(selected(dashboard, R.id.EditDateFormat), text(dashboard, R.id.EditCompressExtension),
                        text(dashboard, R.id.EditEncryptExtension), selected(dashboard, R.id.EditOverwriteFile),
                        selected(dashboard, R.id.EditDarkTheme), selected(dashboard, R.id.EditSharedDrives),
                        selected(dashboard, R.id.EditSmartView), selected(dashboard, R.id.EditCustomView)));
        ((Spinner) dashboard.findViewById(R.id.EditDateFormat)).setSelection(1);
        // The date-format spinner at position 1 is stored below as "dd-MM-yyyy hh:mm:ss". The
        // dark-theme spinner at position 0 is stored as "true", which is why night mode reads
        // MODE_NIGHT_YES after the save.
        type(dashboard, R.id.EditCompressExtension, ".7z");
        type(dashboard, R.id.EditEncryptExtension, ".crypt");
        ((Spinner) dashboard.findViewById(R.id.EditDarkTheme)).setSelection(0);
        // Runs after the dashboard is open and right before the save, the only step here that
        // switches night mode. An activity opened between this call and the click would be dropped
        // from the set.
        keepOnlyDelegateOf(dashboard);
        try {
            click(dashboard, R.id.updatePreferencesButton);

            assertEquals(app().getString(R.string.update_preferences_success_message), text(dashboard, R.id.updatePreferencesMessage));
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        } finally {
            // The default night mode is static and lasts for the whole process. Resetting it in
            // finally keeps a failed assertion from leaving later tests in night mode.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // Only four keys are checked locally. The rest are checked on the backend below, where the
        // untouched ones keep their first posted values: overwrite_file "false", shared_drives and
        // smart_view "true", custom_view "false".
        SharedPreferences user = app().getSharedPreferences(app().getString(R.string.user_pref_name), 0);
        assertEquals(Arrays.asList("dd-MM-yyyy hh:mm:ss", ".7z", ".crypt", "true"), Arrays.asList(user.getString("date_format", null),
                user.getString("compress_extension", null), user.getString("encrypt_extension", null), user.getString("dark_theme", null)));
        JSONObject stored = backendResult("update_preferences", "{\"action\":\"getDetails\"}");
        assertEquals(Arrays.asList("dd-MM-yyyy hh:mm:ss", ".7z", ".crypt", "false", "true", "true", "true", "false"),
                Arrays.asList(stored.getString("date_format"), stored.getString("compress_extension"), stored.getString("encrypt_extension"),
                        stored.getString("overwrite_file"), stored.getString("dark_theme"), stored.getString("shared_drives"),
                        stored.getString("smart_view"), stored.getString("custom_view")));
    }

    @Test
    public void addFilterWithTheDatePickerThenListIt() throws Exception {
        signUp("ds-add", "password1");
        String drive = backend.linkAccount("ds-add", "gdrive");
        // This account is linked and then expired, so it must not be offered among the drive
        // choices.
        backend.setExpired("ds-add", backend.linkAccount("ds-add", "box"), true);
        DashboardActivityArrangify dashboard = open(fromStart("ds-add"));

        dashboard.findViewById(R.id.fabFilter).performClick();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.addFilter).getVisibility());
        assertEquals(1, ((Spinner) dashboard.findViewById(R.id.EditDriveName)).getCount()); // live accounts only
        // Choosing the date source enables the date field and disables the name and size fields.
        dashboard.findViewById(R.id.textViewSourceDate).performClick();
        assertTrue(dashboard.findViewById(R.id.EditSourceDate).isEnabled());
        assertFalse(dashboard.findViewById(R.id.EditSourceName).isEnabled());
        assertFalse(dashboard.findViewById(R.id.EditSourceSize).isEnabled());
        dashboard.findViewById(R.id.EditSourceDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 0 is written as 01 in the field.
        picker.updateDate(2024, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("2024-01-05", text(dashboard, R.id.EditSourceDate));
        type(dashboard, R.id.EditFilterName, "Old photos");
        type(dashboard, R.id.EditTargetName, "Archive");
        click(dashboard, R.id.addFilterButton);

        assertEquals(app().getString(R.string.add_filter_success_message), text(dashboard, R.id.addFilterMessage));
        // The progress overlay must be hidden again once the save has been answered.
        assertEquals(View.GONE, dashboard.findViewById(R.id.progressBarHolder).getVisibility());
        // A successful add clears the form.
        assertEquals("", text(dashboard, R.id.EditFilterName));
        // The list entry supplies row_id and the id the app's rows show. The full fields come from
        // the updateFilter action, keyed by row_id.
        JSONObject listed = backendResult("update_filters", "{\"action\":\"getFilter\"}").getJSONArray("filter_array").getJSONObject(0);
        JSONObject saved = backendResult("update_filters", "{\"action\":\"updateFilter\",\"row_id\":" + listed.getInt("row_id") + "}")
                .getJSONObject("filter");
        assertEquals(Arrays.asList("Old photos", "file_date", "2024-01-05", drive, "Archive"), Arrays.asList(saved.getString("filter_name"),
                saved.getString("source"), saved.getString("date"), saved.getString("drive"), saved.getString("target_name")));

        shadowOf(dashboard).clickMenuItem(R.id.updateFiltersMenuItem);
        settle(dashboard);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.updateFilters).getVisibility());
        // Rows show the entry's "id", not its row_id.
        assertEquals(Arrays.asList(listed.getInt("id") + "\tOld photos"), filterRows(dashboard));
    }

    @Test
    public void editOneOfTwoFiltersThenDeleteOne() throws Exception {
        signUp("ds-edit", "password1");
        String drive = backend.linkAccount("ds-edit", "gdrive");
        backendResult("update_filters", filter("Docs", drive, "Reports"));
        backendResult("update_filters", filter("Music", drive, "Songs"));
        DashboardActivityArrangify dashboard = open(fromStart("ds-edit"));
        shadowOf(dashboard).clickMenuItem(R.id.updateFiltersMenuItem);
        settle(dashboard);
        waitFor(() -> true);

        // Editing the second of two filters checks that the form loads that row rather than the
        // first.
        filterRow(dashboard, "Music").findViewById(R.id.editFilter).performClick();
        settle(dashboard);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.updateFilter).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.progressBarHolder).getVisibility());
        assertEquals(Arrays.asList("Music", "report", ".pdf", drive, "Songs"), Arrays.asList(text(dashboard, R.id.UpdateFilterName),
                text(dashboard, R.id.UpdateSourceName), text(dashboard, R.id.UpdateSourceExtension),
                selected(dashboard, R.id.UpdateDriveName), text(dashboard, R.id.UpdateTargetName)));
        // A filter posted with source file_name opens with the name source checked.
        assertTrue(((RadioButton) dashboard.findViewById(R.id.textViewUpdateSourceName)).isChecked());
        type(dashboard, R.id.UpdateTargetName, "Tunes");
        click(dashboard, R.id.updateFilterButton);
        assertEquals(app().getString(R.string.update_filter_success_message), text(dashboard, R.id.updateFilterMessage));
        JSONArray listed = backendResult("update_filters", "{\"action\":\"getFilter\"}").getJSONArray("filter_array");
        List<String> targets = new ArrayList<>();
        // Targets are collected in list order, so the expected order is Docs then Music.
        for (int i = 0; i < listed.length(); i++) {
            targets.add(backendResult("update_filters", "{\"action\":\"updateFilter\",\"row_id\":" + listed.getJSONObject(i).getInt("row_id") + "}")
                    .getJSONObject("filter").getString("target_name"));
        }
        assertEquals(Arrays.asList("Reports", "Tunes"), targets);

        shadowOf(dashboard).clickMenuItem(R.id.updateFiltersMenuItem);
        settle(dashboard);
        waitFor(() -> true);
        filterRow(dashboard, "Docs").findViewById(R.id.removeFilter).performClick();
        // Removing asks for confirmation; only the positive button deletes.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        settle(dashboard);
        waitFor(() -> true);
        // The deletion is checked on screen and on the backend.
        assertEquals(1, filterRows(dashboard).size());
        assertTrue(filterRows(dashboard).get(0).endsWith("\tMusic"));
        assertEquals(1, backendResult("update_filters", "{\"action\":\"getFilter\"}").getJSONArray("filter_array").length());
    }

    @Test
    public void editFilterToSizeSendsItsNameAndExtensionCleared() throws Exception {
        signUp("ds-size", "password1");
        String drive = backend.linkAccount("ds-size", "gdrive");
        backendResult("update_filters", filter("Docs", drive, "Reports"));
        DashboardActivityArrangify dashboard = open(fromStart("ds-size"));
        shadowOf(dashboard).clickMenuItem(R.id.updateFiltersMenuItem);
        settle(dashboard);
        waitFor(() -> true);
        filterRow(dashboard, "Docs").findViewById(R.id.editFilter).performClick();
        settle(dashboard);

        // Switching the source to size clears the name and extension fields, both on screen and in
        // what is saved.
        dashboard.findViewById(R.id.textViewUpdateSourceSize).performClick();
        type(dashboard, R.id.UpdateSourceSize, "5");
        click(dashboard, R.id.updateFilterButton);
        assertEquals(app().getString(R.string.update_filter_success_message), text(dashboard, R.id.updateFilterMessage));
        assertEquals("", text(dashboard, R.id.UpdateSourceName) + text(dashboard, R.id.UpdateSourceExtension));
        int rowId = backendResult("update_filters", "{\"action\":\"getFilter\"}").getJSONArray("filter_array").getJSONObject(0).getInt("row_id");
        JSONObject saved = backendResult("update_filters", "{\"action\":\"updateFilter\",\"row_id\":" + rowId + "}").getJSONObject("filter");
        // The saved filter has an empty name and extension, and its size value is 5.
        assertEquals(Arrays.asList("file_size", "5", "", ""), Arrays.asList(saved.getString("source"), saved.getString("size_value"),
                saved.getString("name"), saved.getString("extension")));
    }

    @Test
    public void formsRefuseHarmlessMistakesAndAWrongPassword() throws Exception {
        signUp("ds-mistakes", "password1");
        backend.linkAccount("ds-mistakes", "gdrive"); // the add-filter form needs a drive to choose
        DashboardActivityArrangify dashboard = open(fromStart("ds-mistakes"));

        shadowOf(dashboard).clickMenuItem(R.id.updateSettingsMenuItem);
        // An address without "@" is refused with a field error.
        type(dashboard, R.id.EditEmail, "ds-mistakes.example.com");
        type(dashboard, R.id.EditOldPassword, "password1");
        click(dashboard, R.id.updateSettingsButton);
        assertEquals(app().getString(R.string.incorrect_email), error(dashboard, R.id.TextInputLayout_editEmail));
        type(dashboard, R.id.EditEmail, "ds@example.com");
        // A password this short is refused before any request is sent. The unchanged email read
        // back below shows nothing was saved.
        type(dashboard, R.id.EditOldPassword, "short");
        click(dashboard, R.id.updateSettingsButton);
        assertNull(error(dashboard, R.id.TextInputLayout_editEmail));
        assertEquals(app().getString(R.string.invalid_password), error(dashboard, R.id.TextInputLayout_editOldPassword));
        assertEquals("ds-mistakes@example.com", backendResult("update_settings", "{\"action\":\"getDetails\"}").getString("email"));
        // A password of valid length passes the form's checks. The backend refuses it, and that
        // refusal is shown as the form message rather than a field error.
        type(dashboard, R.id.EditOldPassword, "wrong-password");
        click(dashboard, R.id.updateSettingsButton);
        assertEquals(app().getString(R.string.update_settings_incorrect_password), text(dashboard, R.id.updateSettingsMessage));

        shadowOf(dashboard).clickMenuItem(R.id.updatePreferencesMenuItem);
        // A single space counts as an invalid extension.
        type(dashboard, R.id.EditCompressExtension, " ");
        click(dashboard, R.id.updatePreferencesButton);
        assertEquals(app().getString(R.string.invalid_compress_extension), error(dashboard, R.id.TextInputLayout_editCompressExtension));
        // This user never posted preferences, so the key is absent only if the refused save sent
        // nothing.
        assertFalse(backendResult("update_preferences", "{\"action\":\"getDetails\"}").has("compress_extension"));

        dashboard.findViewById(R.id.fabFilter).performClick();
        type(dashboard, R.id.EditTargetName, "Archive");
        // With no filter name, that error is raised first.
        click(dashboard, R.id.addFilterButton);
        assertEquals(app().getString(R.string.invalid_filter_name), error(dashboard, R.id.TextInputLayout_FilterName));
        type(dashboard, R.id.EditFilterName, "Reports");
        type(dashboard, R.id.EditSourceName, "report");
        // With the name filled and a source name given, the missing extension is refused next. No
        // filter reaches the backend.
        click(dashboard, R.id.addFilterButton);
        assertNull(error(dashboard, R.id.TextInputLayout_FilterName));
        assertEquals(app().getString(R.string.invalid_source_extension), error(dashboard, R.id.TextInputLayout_SourceExtension));
        assertEquals(0, backendResult("update_filters", "{\"action\":\"getFilter\"}").getJSONArray("filter_array").length());
    }
}
