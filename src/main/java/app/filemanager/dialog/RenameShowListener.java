/*
 * Wires the rename dialog's positive button to RenameClickListener after show(), passing the name
 * field, so clicks are validated without closing the dialog.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public class RenameShowListener implements DialogInterface.OnShowListener
{
    public final RenameDialog task;
    public final EditText text;

    public RenameShowListener(RenameDialog task, EditText text)
    {
        this.task = task;
        this.text = text;
    }

    public void onShow(DialogInterface dialog)
    {
        // task.dialog is the dialog this listener was registered on, so it matches the dialog
        // parameter.
        Button b = task.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new RenameClickListener(this, b));
    }
}
