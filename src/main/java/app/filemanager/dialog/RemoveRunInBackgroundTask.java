/*
 * Prompts the user, once, after RemoveDialog's timer delay. The runnable is posted to the dialog's
 * handler, so the prompt is built on the handler's thread. If no reply has arrived by then, it
 * asks whether to continue in the background. OK closes both dialogs, so the later reply is
 * reported as a toast; Cancel closes only the prompt and the remove dialog keeps waiting.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;

import com.mivinex.topaz.R;

import java.util.TimerTask;
import androidx.appcompat.app.AlertDialog;

public class RemoveRunInBackgroundTask extends TimerTask {
    public final RemoveDialog task;

    public void run() {
        this.task.handler.post(new Runnable() {
            public void run() {
                // Checked when the posted runnable runs, so a reply that arrived during the delay
                // suppresses the prompt.
                if (!task.responded) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(task.activity, R.style.CustomAlertDialogLight);
                    alertDialogBuilder.setTitle(R.string.run_in_background);
                    alertDialogBuilder.setMessage(R.string.run_in_background_confirmation);
                    alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // With the remove dialog closed, RemoveDialog's listeners report the
                            // outcome by toast instead of inline.
                            if (task.dialog.isShowing()) {
                                task.dialog.dismiss();
                            }

                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    task.backgroundDialog = alertDialogBuilder.create();
                    task.backgroundDialog.show();
                }

            }
        });
    }

    public RemoveRunInBackgroundTask(RemoveDialog task) {
        this.task = task;
    }
}
