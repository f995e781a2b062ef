/*
 * Builds and shows the decrypt modal for the first entry of items, with a name field pre-filled
 * from that entry, a key prompt and a destination section. The destination starts as the current
 * folder and can be changed through SelectDestinationDialog. The dialog's buttons get empty
 * listeners. Once it is shown, DecryptShowListener replaces the positive button's click handling
 * with DecryptClickListener, which reads dialogView, selectedItem and the account fields set here.
 * Any exception during setup is shown as a toast and sent to reportCrash.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.filemanager.adapter.FileEntry;
import androidx.appcompat.app.AlertDialog;

public class DecryptDialog  extends FileModalBase
{
    /**
     * Field initializers run after super(activity) returns, so items must already be filled by
     * then. The entry is fixed for the life of this dialog.
     */
    public final FileEntry selectedItem2 = items.get(0);

    public DecryptDialog(FileManagerActivity activity)
    {
        super(activity);
    }
    
    /**
     * Sets dialogView, selectedItem, currentAccount and currentView, which DecryptClickListener
     * and the response listeners read later.
     */
    public void showDecryptDialog()
    {
        try
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
    
            b.setTitle(R.string.decrypt);
            // Inflated against modalContainer for layout params but not attached to it, since the
            // AlertDialog hosts the view.
            dialogView = inflater.inflate(R.layout.modal_decrypt, activity.modalContainer, false);
            b.setView(dialogView);

            TextView modalTextView = (TextView) dialogView.findViewById(R.id.decryptModalText);
            String enterNameForText = activity.getString(R.string.enter_new_name_for);
            // Bolding starts at the end of the prefix, so the space and the display name are bold.
            // With a prefix of 18 characters, the span runs from 18 to the full length.
            int startIndex = enterNameForText.length();
            String fullText = activity.getString(R.string.enter_new_name_for) + " " + selectedItem2.displayName;

            SpannableString spannableString = new SpannableString( fullText );
            spannableString.setSpan( new StyleSpan(Typeface.BOLD), startIndex, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            modalTextView.setText(spannableString);

            EditText editText = (EditText) dialogView.findViewById(R.id.newName);
            editText.setText(selectedItem2.displayName);

            TextView keyModalTextView = (TextView) dialogView.findViewById(R.id.keyModalText);
            // The resource is used as a format string with the display name as its argument.
            keyModalTextView.setText(String.format(activity.getString(R.string.enter_decrypt_key), selectedItem2.displayName));

            ((TextView)dialogView.findViewById(R.id.selectedItemName)).setText(selectedItem2.displayName);
            // The default destination is the folder the activity is showing. DecryptClickListener
            // sends its id and path.
            selectedItem = activity.getCurrentFolder();
            ((TextView)dialogView.findViewById(R.id.selectedPath)).setText(selectedItem.path);
            ((TextView)dialogView.findViewById(R.id.selectedAccount)).setText(defaultAccount);
            currentAccount = defaultView;
            currentView = defaultAccount;

            // Holds this dialog under a name the anonymous listener below can pass on.
            DecryptDialog decryptDialog = this;
            dialogView.findViewById(R.id.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickView)
                {
                    ((TextView) dialogView.findViewById(R.id.errorMessage)).setText("");

                    // Any earlier error text is cleared before the picker opens.
                    new SelectDestinationDialog(decryptDialog)
                        .showSelectDestinationDialog();
                }
            });

            // The empty handler only creates the button. DecryptShowListener sets the real
            // handler, so a click does not close the dialog by itself.
            b.setPositiveButton(R.string.decrypt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });

            // AlertDialog dismisses itself after this button's click, so Cancel just closes the
            // modal.
            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog dialog = b.create();
    
            // Buttons exist only after show(), so wiring them waits for the show event.
            dialog.setOnShowListener(new DecryptShowListener(this, dialog));

            dialog.show();
        }
        catch (Throwable t)
        {
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter out = new StringWriter();
            t.printStackTrace(new PrintWriter(out));

            activity.reportCrash("showModal-decrypt\t" + out.toString());
        }
    }
}
