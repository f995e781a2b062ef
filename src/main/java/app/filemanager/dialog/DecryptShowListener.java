/*
 * Wires the decrypt dialog's positive button to DecryptClickListener once the dialog is shown,
 * because AlertDialog buttons do not exist before that.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class DecryptShowListener implements DialogInterface.OnShowListener
{
    public final DecryptDialog owner;
    public final AlertDialog dialog;
    
    public DecryptShowListener(DecryptDialog owner, AlertDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onShow(DialogInterface dialogObj)
    {
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A View.OnClickListener replaces the builder's handler, so clicks no longer close the
        // dialog by themselves.
        b.setOnClickListener(new DecryptClickListener(this, b));
    }
}
