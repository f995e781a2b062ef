/*
 * Builds and shows the shard dialog for the item that was selected when the modal was constructed.
 * The dialog shows a bolded file name, a rename field prefilled with that name, and a bolded
 * comma-separated list of the named drives. The destination state starts at the activity's current
 * folder. The positive button gets a placeholder listener, and ShardShowListener swaps in the real
 * submit handler once the dialog is visible. Any exception while building the dialog is shown as a
 * toast and sent to the crash reporter instead of propagating.
 */
package app.filemanager.modal;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.NamedEntry;
import app.filemanager.dialog.FileModalBase;

public class ShardModal extends FileModalBase {

    /**
     * Item to shard, taken from the activity's selected item at construction; its display name
     * fills the title and the name field.
     */
    public final FileEntry file;

    /**
     * Drive entries both listed in the dialog and sent as destinations; in both places, entries
     * whose name is empty are skipped.
     */
    public final ArrayList<NamedEntry> destinations;
    /**
     * Assigned in showShardDialog and stays null until then; the show, submit and response
     * listeners reach the positive button and dismiss through this field.
     */
    public androidx.appcompat.app.AlertDialog dialog;

    public void showShardDialog() {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            int textStart;
            androidx.appcompat.app.AlertDialog.Builder modalBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            modalBuilder.setTitle(R.string.shard);

            dialogView = inflater.inflate(R.layout.modal_shard, activity.modalContainer, false);

            modalBuilder.setView(dialogView);

            TextView title = (TextView) dialogView.findViewById(R.id.shardModalText);
            // Bolding starts at the prefix length, so it covers the separating space and the name;
            // e.g. a 10-character prefix and name "a.txt" give a 16-character title, bold from 10
            // to 16.
            textStart = activity.getString(R.string.enter_new_name_for).length();
            String titleText = activity.getString(R.string.enter_new_name_for) + " " + file.displayName;

            SpannableString spanTitle = new SpannableString(titleText);
            spanTitle.setSpan(new StyleSpan(Typeface.BOLD), textStart, spanTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(spanTitle);
            ((EditText) dialogView.findViewById(R.id.newName)).setText(file.displayName);

            TextView destinationsText = (TextView) dialogView.findViewById(R.id.drivesModalText);
            textStart = activity.getString(R.string.registered_drives).length();
            String destinationsTextValue = activity.getString(R.string.registered_drives) + " ";
            // Each non-empty name is appended with a trailing comma; e.g. names "A", "" and "B"
            // build "<prefix> A,B,".
            for (NamedEntry accountView : destinations) {
                if (!accountView.name.equals("")) {
                    destinationsTextValue += accountView.name + ",";
                }
            }
            // Drops the last character, which is the trailing comma when at least one name was
            // added ("<prefix> A,B," becomes "<prefix> A,B"); with no named entries it drops the
            // space after the prefix instead.
            destinationsTextValue = destinationsTextValue.substring(0, destinationsTextValue.length() - 1);
            SpannableString spanDest = new SpannableString(destinationsTextValue);
            spanDest.setSpan(new StyleSpan(Typeface.BOLD), textStart, spanDest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            destinationsText.setText(spanDest);

            // The destination starts at the current folder; the submit listener later sends this
            // folder's path as newPath.
            selectedItem = activity.getCurrentFolder();
            currentAccount = defaultView;
            currentView = defaultAccount;

            // Placeholder only: once shown, the button's own click listener is replaced, so a
            // click does not run AlertDialog's default dismiss and the dialog stays open while the
            // request runs.
            modalBuilder.setPositiveButton(R.string.shard, NoOpClickListener.INSTANCE);
            modalBuilder.setNegativeButton(R.string.cancel, DismissClickListener.instance);

            dialog = modalBuilder.create();
            // AlertDialog buttons exist only after the dialog is shown, so the submit handler has
            // to be attached from the show callback.
            dialog.setOnShowListener(new ShardShowListener(this));
            dialog.show();
        } catch (Throwable tr) {
            // Failures while inflating or building the dialog end here; the user sees a toast and
            // nothing is rethrown.
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            tr.printStackTrace(new PrintWriter(writer));
            // The tag before the tab tells the crash report which dialog failed to open.
            activity.reportCrash("showModal-shard\t" + writer.toString());
        }

    }

    /**
     * Stores references to the activity's selected item and account list. Construction throws
     * NumberFormatException if the shard timeout string resource is not a whole number.
     */
    public ShardModal(FileManagerActivity activity) {
        super(activity);
        file = activity.selectedItem;
        destinations = activity.accounts;

        // the timeout is parsed but its value is not kept
        Integer.parseInt(activity.getString(R.string.FILE_MANAGER_SHARD_TIMEOUT));
    }

}
