package app.filemanager.dialog;

import android.content.DialogInterface;

import com.mivinex.topaz.R;

import java.util.TimerTask;

import androidx.appcompat.app.AlertDialog;

/**
 * Scheduled once on a Timer by RenameClickListener, so run() executes on the Timer's thread.
 */
public class RenameRunInBackgroundTask extends TimerTask
{
    /**
     * The rename whose responded flag, handler and dialog the prompt uses.
     */
    public final RenameDialog task;

    public RenameRunInBackgroundTask(RenameDialog task)
    {
        super();
        this.task = task;
    }

    @Override
    public void run()
    {
        // Posted through the task's Handler, which belongs to the thread that built RenameDialog, so
        // the prompt is built there and not on the Timer thread.
        task.handler.post(new Runnable()
        {
            // Offers the prompt only if neither callback has set responded yet.
            public void run()
            {
                // if no response yet, show dialog
                if (!task.responded)
                {
                    // The prompt is built on the same activity as the rename dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(task.activity, R.style.CustomAlertDialogLight);

                    builder.setTitle(R.string.run_in_background);

                    builder.setMessage(R.string.run_in_background_confirmation);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // OK closes the prompt and the rename dialog. RenameDialog then reports
                            // the outcome by toast instead of in the dialog.
                            dialog.dismiss();

                            if (task.dialog.isShowing())
                            {
                                task.dialog.dismiss();
                            }
                        }
                    });

                    // Cancel closes only this prompt. The rename dialog stays open and still shows
                    // the outcome when it arrives.
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // do nothing
                        }
                    });

                    // Stored in RenameDialog.backgroundDialog, which stays null until the prompt
                    // is first shown.
                    task.backgroundDialog = builder.create();
                    task.backgroundDialog.show();
                }
            }
        });
    }
}
