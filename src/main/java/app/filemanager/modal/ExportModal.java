/*
 * Builds and shows the export dialog for the items held by FileModalBase. There are two layouts:
 * several selected items show a count and a list that can be expanded, while one item shows an
 * editable name. The format spinner offers image or video types, depending on the item's kind. The
 * destination defaults to the current folder and the default account, and the destination dialog
 * can change it. The real export click is wired only after the dialog is shown, through
 * ExportShowListener.
 */
package app.filemanager.modal;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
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

import androidx.appcompat.app.AlertDialog;

import app.filemanager.adapter.FileEntry;
import app.filemanager.dialog.FileModalBase;
import app.filemanager.dialog.SelectDestinationDialog;
import app.util.CrashReporter;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

public class ExportModal extends FileModalBase {

    /**
     * Static, so each new ExportModal overwrites it from a string resource, and
     * ExportButtonClickListener reads the latest value as the request timeout in milliseconds.
     */
    public static int exportTimeout = 60000;

    public void showExportModal() {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);

            builder.setTitle(R.string.export);
            dialogView = inflater.inflate(R.layout.modal_export, activity.modalContainer, false);
            builder.setView(dialogView);

            String displayName;
            List<String> items2;

            TextView selectedItemName = (TextView) dialogView.findViewById(R.id.selectedItemName);
            ImageButton showDetailsButton = (ImageButton) dialogView.findViewById(R.id.showDetailsButton);
            ImageButton hideDetailsButton = (ImageButton) dialogView.findViewById(R.id.hideDetailsButton);
            LinearLayout selectedItemsList = (LinearLayout) dialogView.findViewById(R.id.selectedItemsList);
            Spinner mediaFormat = dialogView.findViewById(R.id.mediaFormat);

            // The list layout needs both multi-select mode and more than one item; a single item
            // selected in multi-select mode gets the rename layout.
            if (activity.multiSelectMode && items.size() > 1) {
                dialogView.findViewById(R.id.exportModalText).setVisibility(View.GONE);
                dialogView.findViewById(R.id.newName).setVisibility(View.GONE);

                // The selected_items string takes the item count as its format argument.
                selectedItemName.setText(String.format(activity.getString(R.string.selected_items), items.size()));
                for (FileEntry item : items) {
                    TextView itemName = new TextView(activity);
                    itemName.setText(item.displayName);
                    itemName.setPadding(10, 0, 0, 0);
                    selectedItemsList.addView(itemName);
                }

                // Show and hide swap the list's visibility and each hides the button that was
                // clicked, so only the opposite toggle remains visible.
                showDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItemsList.setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);
                        hideDetailsButton.setVisibility(View.VISIBLE);
                    }
                });

                hideDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItemsList.setVisibility(View.GONE);
                        v.setVisibility(View.GONE);
                        showDetailsButton.setVisibility(View.VISIBLE);
                    }
                });
                // The format list follows the first item's kind, so the click has a format to send.
                mediaFormat.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.getResources().getStringArray(activity.isImageFile(items.get(0)) ? R.array.image_type : R.array.video_type)));

            }
            else {
                TextView exportModalText = (TextView) dialogView.findViewById(R.id.exportModalText);

                dialogView.findViewById(R.id.exportModalText).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.newName).setVisibility(View.VISIBLE);

                displayName = activity.getString(R.string.enter_new_name_for) + " " + items.get(0).displayName;
                SpannableString str = new SpannableString(displayName);
                // Bolds from the end of the prompt prefix to the end of the text; with a
                // 10-character prefix and name "a.png", characters 10 through 15 (the space and
                // the name) are bold.
                str.setSpan(new StyleSpan(Typeface.BOLD), activity.getString(R.string.enter_new_name_for).length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                exportModalText.setText(str);

                ((EditText) dialogView.findViewById(R.id.newName)).setText(items.get(0).displayName);

                selectedItemName.setText(items.get(0).displayName);

                displayName = items.get(0).displayName;
                // The extension keeps its leading dot, so the extension sets are matched against
                // values such as ".png". A name with no dot is compared whole, and matches none.
                String fileExtension = displayName.substring(Math.max(0, displayName.lastIndexOf(".")));
                if (activity.imageExtensions.contains(fileExtension)) {
                    items2 = Arrays.asList(activity.getResources().getStringArray(R.array.image_type));
                }
                else if (activity.mediaExtensions.contains(fileExtension)) {
                    items2 = Arrays.asList(activity.getResources().getStringArray(R.array.video_type));
                }
                else {
                    // Any other file gets the video types, as several items whose first is no image do.
                    items2 = Arrays.asList(activity.getResources().getStringArray(R.array.video_type));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items2);
                // Only this branch sets a separate dropdown layout; the multi-item adapter uses
                // the item layout for its drop-down too.
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mediaFormat.setAdapter(adapter);

                showDetailsButton.setVisibility(View.GONE);
                hideDetailsButton.setVisibility(View.GONE);
                selectedItemsList.setVisibility(View.GONE);
            }

            // The destination starts as the current folder, so the duplicate-name check in the
            // click handler applies until the user picks another folder.
            selectedItem = activity.getCurrentFolder();
            setSelectedPath(selectedItem.path);
            ((TextView) dialogView.findViewById(R.id.selectedAccount)).setText(defaultAccount);

            // Initialize export destination to the default provider and account.
            currentAccount = defaultView;
            currentView = defaultAccount;

            final ExportModal exportModal = this;

            // Clears any earlier error before opening the destination picker, which receives this
            // modal.
            dialogView.findViewById(R.id.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) dialogView.findViewById(R.id.errorMessage)).setText("");
                    SelectDestinationDialog destinationDialog = new SelectDestinationDialog(exportModal);
                    destinationDialog.showSelectDestinationDialog();
                }
            });

            // The shared listeners do nothing; AlertDialog would dismiss on any button press, so
            // ExportShowListener replaces the positive button's click handler after showing to
            // keep the dialog open on errors.
            builder.setPositiveButton(R.string.export, PositiveClickListener.INSTANCE);
            builder.setNegativeButton(R.string.cancel, NegativeClickListener.INSTANCE);

            AlertDialog dialog = builder.create();

            dialog.setOnShowListener(new ExportShowListener(this, dialog));

            dialog.show();
        }
        catch (Throwable tr) {
            StringWriter stackTraceWriter = CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            CrashReporter.writeException(stackTraceWriter, tr);

            CrashReporter.sendReport(stackTraceWriter, CrashReporter.reportPrefix("showModal-export\t"), activity);
        }
    }

    public ExportModal(FileManagerActivity activity) {
        super(activity);
        // The resource must parse as an int, or the constructor throws NumberFormatException.
        exportTimeout = Integer.parseInt(activity.getString(R.string.FILE_MANAGER_PLAY_TIMEOUT));
    }
}
