package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.Button;

import b.b.c.g;

public class DecryptShowListener implements DialogInterface.OnShowListener
{
    public final DecryptDialog owner;
    public final g dialog;
    
    public DecryptShowListener(DecryptDialog owner, g dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    /**
     * Uses the dialog captured at construction, not dialogObj, to fetch the positive button and
     * attach DecryptClickListener.
     */
    public void onShow(DialogInterface dialogObj)
    {
        Button b = dialog.c(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new DecryptClickListener(this, b));
    }
}
