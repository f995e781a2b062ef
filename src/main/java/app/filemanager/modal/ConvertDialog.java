/*
 * Shows the convert modal for the activity's selected items and prepares what a conversion needs
 * before any request is sent. It inflates the layout and then fills it in one of two ways. Several
 * items in multi-select mode get a count, a collapsible list of names, and a format list taken
 * from the first item's kind. A single item gets an editable name, a bold prompt, and a format
 * list chosen by its extension. Both paths set the destination to the folder being browsed plus
 * the inherited account fields, and attach a show listener before showing the dialog.
 */
package app.filemanager.modal;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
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

import app.filemanager.adapter.FileEntry;
import app.filemanager.dialog.FileModalBase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

public class ConvertDialog extends FileModalBase {
    /**
     * Static, so it is shared by every instance. Each constructor replaces the 60000 default with
     * the FILE_MANAGER_PLAY_TIMEOUT resource, and parseInt throws NumberFormatException if that
     * text is not an integer.
     */
    public static int playTimeout = 60000;

    public ConvertDialog(FileManagerActivity activity) {
        super(activity);
        playTimeout = Integer.parseInt(activity.getString(R.string.FILE_MANAGER_PLAY_TIMEOUT));
    }

    public void showConvertDialog() {

        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);

            builder.setTitle(R.string.convert);
            dialogView = inflater
                    .inflate(R.layout.modal_convert, activity.modalContainer, false);
            builder.setView(dialogView);

            TextView selectedItemName = dialogView.findViewById(R.id.selectedItemName);
            ImageButton showDetailsButton = dialogView.findViewById(R.id.showDetailsButton);
            ImageButton hideDetailsButton = dialogView.findViewById(R.id.hideDetailsButton);
            LinearLayout selectedItemsList = dialogView.findViewById(R.id.selectedItemsList);
            Spinner mediaFormat = dialogView.findViewById(R.id.mediaFormat);

            // Multi-select mode with only one item falls through to the single-item layout.
            if (activity.multiSelectMode && items.size() > 1) {
                dialogView.findViewById(R.id.convertModalText).setVisibility(View.GONE);
                dialogView.findViewById(R.id.newName).setVisibility(View.GONE);
                // The item count fills the placeholder in the selected_items format string.
                String selectedItemsStr = String.format(activity.getString(R.string.selected_items), items.size());
                selectedItemName.setText(selectedItemsStr);

                // Each selected name gets its own plain TextView, indented 10 pixels, in the
                // hidden-by-default details list.
                for (FileEntry selectedItem : items) {
                    TextView item = new TextView(activity);
                    item.setText(selectedItem.displayName);
                    item.setPadding(10, 0, 0, 0);
                    selectedItemsList.addView(item);
                }

                // Each toggle button gets a listener built from the names list and the opposite
                // button.
                showDetailsButton.setOnClickListener(new ExpandToggleListener(selectedItemsList, hideDetailsButton));

                hideDetailsButton.setOnClickListener(new CollapseToggleListener(selectedItemsList, showDetailsButton));
                // The format list follows the first item's kind, so the click has a format to send.
                mediaFormat.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.getResources().getStringArray(activity.isImageFile(items.get(0)) ? R.array.image_quality : R.array.video_quality)));

            } else {
                TextView convertModalText = dialogView.findViewById(R.id.convertModalText);
                dialogView.findViewById(R.id.convertModalText).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.newName).setVisibility(View.VISIBLE);
                // The bold span starts where the prompt ends. For example, a 10-character prompt
                // plus the name a.mp4 gives 16 characters of text and a bold range of 10 to 16:
                // the space plus the name.
                int boldTextLength = activity.getString(R.string.enter_new_name_for).length();
                String convertText = activity.getString(R.string.enter_new_name_for) + " " + items.get(0).displayName;
                SpannableString boldConvertText = new SpannableString(convertText);
                boldConvertText.setSpan(new StyleSpan(Typeface.BOLD), boldTextLength, boldConvertText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                convertModalText.setText(boldConvertText);

                ((EditText) dialogView.findViewById(R.id.newName)).setText(items.get(0).displayName);
                selectedItemName.setText(items.get(0).displayName);
                // A name without a dot has no extension: lastIndexOf returns -1 and the whole name,
                // which matches no dotted extension, is compared.
                String extension = items.get(0).displayName.substring(Math.max(0, items.get(0).displayName.lastIndexOf(".")));
                List<String> options = null;
                // For clip.final.mp4 the compared text is .mp4 with its dot, so a set matches only
                // if it holds dotted entries.
                if(activity.imageExtensions.contains(extension))
                    options = Arrays.asList(activity.getResources().getStringArray(R.array.image_quality));
                else if(activity.mediaExtensions.contains(extension))
                    options = Arrays.asList(activity.getResources().getStringArray(R.array.video_quality));
                // Any other file gets the video list, as several items whose first is no image do.
                else
                    options = Arrays.asList(activity.getResources().getStringArray(R.array.video_quality));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, options);
                // Only this single-item adapter sets the platform dropdown row layout; the
                // multi-select adapter keeps its default rows.
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mediaFormat.setAdapter(dataAdapter);

                // A single item has no names list to expand, so both toggle buttons and the list
                // are hidden.
                showDetailsButton.setVisibility(View.GONE);
                hideDetailsButton.setVisibility(View.GONE);
                selectedItemsList.setVisibility(View.GONE);

            }

            // The destination starts at the folder being browsed; the change-destination button
            // can replace it later.
            selectedItem = activity.getCurrentFolder();
            setSelectedPath(selectedItem.path);
            ((TextView) dialogView.findViewById(R.id.selectedAccount)).setText(defaultAccount);
            currentAccount = defaultView;
            currentView = defaultAccount;
            dialogView.findViewById(R.id.changeDestinationButton)
                    .setOnClickListener(new ConvertChangeDestinationListener(this, this));

            // Reference to positive button needs to be setup later in the showListener
            builder.setPositiveButton(R.string.convert, NoOpDialogButtonListener.instance);
            builder.setNegativeButton(R.string.cancel, CancelDialogListener.instance);

            androidx.appcompat.app.AlertDialog dialog = builder.create();
            // The show listener runs only after show(), which is when getButton can hand back the
            // positive button.
            dialog.setOnShowListener(new ConvertDialogShowListener(this, dialog));

            dialog.show();
        } catch (Throwable e) {
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            activity.reportCrash("showModal-convert\t" + stackTrace.toString());
        }
    }


}
