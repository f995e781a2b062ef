/*
 * Builds the move-or-copy modal for the activity's selected items and shows either one name or a
 * count with an expandable list of names. It takes the current folder as the starting destination.
 * Click handling is delegated: MoveShowListener attaches MoveConfirmListener once the dialog is
 * shown. That listener reads this object's items, selectedItem, currentAccount, currentView and
 * action to build the request. isCurrentFolderSelected is the check that listener uses to refuse a
 * move into the folder the item is already in.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.StringWriter;
import java.util.Iterator;

import app.filemanager.adapter.FileEntry;
import app.util.CrashReporter;
import androidx.appcompat.app.AlertDialog;

/**
 * Modal that moves, or for CopyDialog copies, one or several selected items to a destination
 * chosen by the user.
 */
public class MoveDialog extends FileModalBase {
    // The request's action and the dialog's label: CopyDialog sets "copy".
    public String action = "move";
    /**
     * Used as both the dialog title and the positive button's label, so a subclass that changes it
     * gets its own wording in both places.
     */
    public int actionLabel = R.string.move;

    public MoveDialog(FileManagerActivity act) {
        super(act);
    }

    // Returns true when the first item already lies in the chosen destination folder of the same account.
    // In multi-select mode this check is skipped.
    @Override
    public boolean isCurrentFolderSelected() {
        // With several items there is no single source folder to compare against, so the confirm
        // listener never blocks a multi-item request here.
        if(activity.multiSelectMode) return false;

        String selectedPath = selectedItem.path;

        // The root is blanked so that joining it with "/" and the name gives "/a.txt" rather than
        // "//a.txt"; for destination "/docs" and item "a.txt", the item matches when its path is
        // "/docs/a.txt".
        if (selectedPath.equals("/")) {
            selectedPath = "";
        }

        // Compares currentView with defaultAccount, the pair set as the starting destination
        // below, so the same path on a different account is not treated as the same folder.
        return items.get(0).path.equals(CrashReporter.concatPath(selectedPath, "/").append(items.get(0).displayName).toString()) && currentView.equals(defaultAccount);
    }

    public void showMoveModal() {
        try {
            LayoutInflater li = activity.getLayoutInflater();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            dialogBuilder.setTitle(actionLabel);

            dialogView = li.inflate(R.layout.modal_move, activity.modalContainer, false);

            dialogBuilder.setView(dialogView);

            final TextView selectedItemName = (TextView) dialogView.findViewById(R.id.selectedItemName);
            final ImageButton showDetailsButton = (ImageButton) dialogView.findViewById(R.id.showDetailsButton);
            final ImageButton hideDetailsButton = (ImageButton) dialogView.findViewById(R.id.hideDetailsButton);
            final LinearLayout selectedItemsList = (LinearLayout) dialogView.findViewById(R.id.selectedItemsList);

            if (activity.multiSelectMode) {
                // Fills the selected_items format string with the item count, for example 3 for
                // three items.
                selectedItemName.setText(String.format(activity.getString(R.string.selected_items), Integer.valueOf(items.size())));
                Iterator<FileEntry> txtIterator = items.iterator();

                // Adds one TextView per item, indented by 10 pixels, to the list that the details
                // buttons below show and hide.
                while (txtIterator.hasNext()) {
                    FileEntry item = txtIterator.next();

                    TextView text = new TextView(activity);
                    text.setText(item.displayName);
                    text.setPadding(10, 0, 0, 0);
                    selectedItemsList.addView(text);
                }

                // The show and hide buttons swap visibility on each click, so only one of them is
                // visible at a time while the list is toggled.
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
            } else {
                // Single-item mode hides all the detail controls and shows the first item's name,
                // so items must not be empty here.
                selectedItemName.setText(items.get(0).displayName);
                showDetailsButton.setVisibility(View.GONE);
                hideDetailsButton.setVisibility(View.GONE);
                selectedItemsList.setVisibility(View.GONE);
            }

            // The destination starts as the current folder; the request reads selectedItem only
            // when the button is pressed.
            selectedItem = activity.getCurrentFolder();
            ((TextView) dialogView.findViewById(R.id.selectedPath)).setText(selectedItem.path);
            ((TextView) dialogView.findViewById(R.id.selectedAccount)).setText(defaultAccount);

            currentAccount = defaultView;
            currentView = defaultAccount;

            final FileModalBase self = this;
            dialogView.findViewById(R.id.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) dialogView.findViewById(R.id.errorMessage)).setText("");
                    SelectDestinationDialog selectDestinationDialog = new SelectDestinationDialog(self);
                    selectDestinationDialog.showSelectDestinationDialog();
                }
            });

            dialogBuilder.setPositiveButton(actionLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    //leave this blank and override OnShowListener below to override automatic dismiss
                }
            });

            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    //do nothing - will dismiss
                }
            });

            // The confirm handler is not attached here because getButton returns null until the
            // dialog has been shown; MoveShowListener attaches it in onShow.
            final AlertDialog dialog = dialogBuilder.create();
            dialog.setOnShowListener(new MoveShowListener(this, dialog));
            dialog.show();
        } catch (Throwable t) {
            // Any failure while building or showing the dialog is reported through CrashReporter
            // with the "showModal-move" prefix instead of propagating.
            StringWriter sw = CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            CrashReporter.writeException(sw, t);
            CrashReporter.sendReport(sw, CrashReporter.reportPrefix("showModal-move\t"), activity);
        }
    }
}
