package app.filemanager.dialog;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

/**
 * Modal that copies one or several selected items to a destination chosen by the user. It is the
 * move modal (same layout, destination picker, same-path check and reply handling) with the
 * action "copy".
 */
public class CopyDialog extends MoveDialog {

    public CopyDialog(FileManagerActivity act) {
        super(act);
        // Replaces the values MoveDialog set, so the shared move flow sends "copy" and shows the
        // copy label.
        action = "copy";
        actionLabel = R.string.copy;
    }

    /**
     * The whole flow is the move modal's; only the fields above differ.
     */
    public void showCopyModal() {
        showMoveModal();
    }
}
