/*
 * Installs the permissions dialog's apply handler once the dialog is on screen, and carries the
 * add-user controls that the handler reads.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public class PermissionsShowListener implements DialogInterface.OnShowListener {

    public final CheckBox addUserReadBox;
    public final CheckBox addUserWriteBox;
    public final CheckBox signInRequiredBox;
    public final CheckBox sendInvitationBox;
    public final EditText messageField;
    public final PermissionsDialog permissionsDialog;

    /**
     * Runs after show, when getButton returns the positive button; replacing its click listener
     * keeps the dialog open after a tap, so ApplyClickListener can validate and send.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        Button saveButton = permissionsDialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        saveButton.setOnClickListener(new ApplyClickListener(this, saveButton));
    }

    public PermissionsShowListener(PermissionsDialog permissionsDialog, CheckBox addUserReadBox, CheckBox addUserWriteBox, CheckBox signInRequiredBox, CheckBox sendInvitationBox, EditText messageField) {
        this.permissionsDialog = permissionsDialog;
        this.addUserReadBox = addUserReadBox;
        this.addUserWriteBox = addUserWriteBox;
        this.signInRequiredBox = signInRequiredBox;
        this.sendInvitationBox = sendInvitationBox;
        this.messageField = messageField;
    }
}
