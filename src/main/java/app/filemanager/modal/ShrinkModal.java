/*
 * Builds and shows the shrink dialog for one or several selected items. With multi-select on and
 * more than one item, it shows a count, a collapsible list of item names and a format list chosen
 * by the first item's kind. Otherwise it shows a rename field prefilled with the first item's name
 * and picks image or video sizes from that name's extension. Both paths then set the destination
 * to the current folder, wire the change-destination button, and install a placeholder positive
 * button that is replaced when the dialog is shown. Any exception is toasted and sent to the crash
 * reporter.
 */
package app.filemanager.modal;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import app.filemanager.adapter.FileEntry;
import app.filemanager.dialog.FileModalBase;

public class ShrinkModal extends FileModalBase {
    /**
     * Static and so shared by all instances; every ShrinkModal construction overwrites it from the
     * play-timeout string resource, and it holds 60000 only until the first one is built.
     */
    public static int playTimeout = 60000;

    public void showShrinkDialog() {
        try {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            androidx.appcompat.app.AlertDialog.Builder modalBuilder = new androidx.appcompat.app.AlertDialog.Builder(this.activity, R.style.CustomAlertDialogLight);

            modalBuilder.setTitle(R.string.shrink);

            this.dialogView = inflater.inflate(R.layout.modal_shrink, this.activity.modalContainer, false);
            modalBuilder.setView(this.dialogView);
            TextView selectedItemName = (TextView) this.dialogView.findViewById(R.id.selectedItemName);

            final ImageButton showDetailsButton = (ImageButton) this.dialogView.findViewById(R.id.showDetailsButton);
            final ImageButton hideDetailsButton = (ImageButton) this.dialogView.findViewById(R.id.hideDetailsButton);

            final LinearLayout itemsList = (LinearLayout) this.dialogView.findViewById(R.id.selectedItemsList);

            Spinner mediaFormat = (Spinner) dialogView.findViewById(R.id.mediaFormat);


            // Both conditions are needed: multi-select mode with a single item still takes the
            // single-item layout below.
            if (this.activity.multiSelectMode && this.items.size() > 1) {
                ((TextView) this.dialogView.findViewById(R.id.shrinkModalText)).setVisibility(View.GONE);
                ((EditText) this.dialogView.findViewById(R.id.newName)).setVisibility(View.GONE);

                // The selected_items string is used as a String.format pattern with the item count
                // as its only argument.
                String titleText = String.format(activity.getString(R.string.selected_items), this.items.size());
                selectedItemName.setText(titleText);
                // One text row, padded 10 px on the left, is added per item to the list that the
                // show and hide buttons control.
                for (FileEntry item : this.items) {
                    TextView itemText = new TextView(this.activity);
                    itemText.setText(item.displayName);
                    itemText.setPadding(10, 0, 0, 0);
                    itemsList.addView(itemText);
                }

                showDetailsButton.setOnClickListener(new ExpandToggleListener(itemsList, hideDetailsButton));

                hideDetailsButton.setOnClickListener(new CollapseListener(itemsList, showDetailsButton));
                // The format list follows the first item's kind, so the click has a format to send.
                mediaFormat.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.getResources().getStringArray(activity.isImageFile(items.get(0)) ? R.array.image_size : R.array.video_size)));

            } else {
                // Single-item path. With multi-select off, only the first item is shown even if
                // several are held; an empty items list makes get(0) throw, which the outer catch
                // reports as a crash.
                TextView shrinkModalText = (TextView) this.dialogView.findViewById(R.id.shrinkModalText);

                ((TextView) this.dialogView.findViewById(R.id.shrinkModalText)).setVisibility(View.VISIBLE);
                ((EditText) this.dialogView.findViewById(R.id.newName)).setVisibility(View.VISIBLE);

                // As in the other dialogs, bolding starts at the prefix length, covering the space
                // and the name; e.g. a 10-character prefix and name "clip.mp4" give bold
                // characters 10 to 19.
                int textStart = this.activity.getString(R.string.enter_new_name_for).length();
                String titleText = this.activity.getString(R.string.enter_new_name_for) + " " + this.items.get(0).displayName;
                SpannableString spanTitle = new SpannableString(titleText);
                spanTitle.setSpan(new StyleSpan(Typeface.BOLD), textStart, spanTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                shrinkModalText.setText(spanTitle);

                ((EditText) this.dialogView.findViewById(R.id.newName)).setText(this.items.get(0).displayName);
                selectedItemName.setText(this.items.get(0).displayName);

                String filename = this.items.get(0).displayName;
                // For "a.jpg" the extension is ".jpg", dot included. A name with no dot is compared
                // whole, and matches no dotted extension.
                String ext = filename.substring(Math.max(0, filename.lastIndexOf(".")));

                List<String> values = null;
                // An extension that is neither an image nor a media extension gets the video list,
                // as several items whose first is no image do.
                if (this.activity.imageExtensions.contains(ext))
                    values = Arrays.asList(this.activity.getResources().getStringArray(R.array.image_size));
                else if (this.activity.mediaExtensions.contains(ext))
                    values = Arrays.asList(this.activity.getResources().getStringArray(R.array.video_size));
                else
                    values = Arrays.asList(this.activity.getResources().getStringArray(R.array.video_size));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this.activity,
                        android.R.layout.simple_spinner_item, values);
                // Sets the layout for the opened dropdown; the multi-item adapter sets none, so
                // its dropdown reuses the plain item layout.
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mediaFormat.setAdapter(dataAdapter);

                // A single item has no list to expand, so both toggle buttons and the list are
                // hidden.
                showDetailsButton.setVisibility(View.GONE);
                hideDetailsButton.setVisibility(View.GONE);
                itemsList.setVisibility(View.GONE);

            }


            // The destination starts at the current folder; its path goes to setSelectedPath, and
            // the default account name is shown beside it.
            selectedItem = this.activity.getCurrentFolder();
            setSelectedPath(selectedItem.path);
            ((TextView) dialogView.findViewById(R.id.selectedAccount)).setText(defaultAccount);
            this.currentAccount = defaultView;
            this.currentView = defaultAccount;

            this.dialogView.findViewById(R.id.changeDestinationButton)
                    .setOnClickListener(new ShrinkChangeDestinationListener(this, this));

            modalBuilder.setPositiveButton(R.string.shrink, NoOpClickListener.INSTANCE);
            modalBuilder.setNegativeButton(R.string.cancel, NoOpDialogCloseListener.instance);

            // The dialog is only a local here, so it is handed to the show listener, which needs
            // it to reach the positive button.
            androidx.appcompat.app.AlertDialog dialog = modalBuilder.create();
            dialog.setOnShowListener(new ShrinkDialogShowListener(this, dialog));
            dialog.show();

        } catch (Throwable tr) {
            // Failures while building the dialog end here and are not rethrown.
            Toast.makeText(this.activity, this.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            tr.printStackTrace(new PrintWriter(writer));
            this.activity.reportCrash("showModal-shrink\t" + writer.toString());
        }

    }

    /**
     * Besides calling the base constructor, this only refreshes the shared playTimeout; it throws
     * NumberFormatException if the resource is not a whole number.
     */
    public ShrinkModal(FileManagerActivity activity) {
        super(activity);
        playTimeout = Integer.parseInt(activity.getString(R.string.FILE_MANAGER_PLAY_TIMEOUT));
    }
}
