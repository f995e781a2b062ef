package app.filemanager.dialog;

import android.content.DialogInterface;

import com.mivinex.topaz.R;

import java.util.TimerTask;

/**
 * Fires once after the background timeout and, if the removal is still unanswered, asks whether to
 * keep waiting or leave the dialog.
 */
public class RunInBackgroundTask extends TimerTask {
    public final RemoveFileTask task;

    public void run() {
        // Timer runs on its own thread; posting to the task's handler moves dialog work onto the
        // thread that created it.
        this.task.handler.post(new Runnable() {
            public void run() {
                if (!task.responded) {
                    b.b.c.g.a_2 alertDialogBuilder = new b.b.c.g.a_2(task.activity, R.style.CustomAlertDialogLight);
                    alertDialogBuilder.e(R.string.run_in_background);
                    alertDialogBuilder.b(R.string.run_in_background_confirmation);
                    alertDialogBuilder.d(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // OK only closes the remove dialog; the request carries on, and its
                            // reply then shows as a toast.
                            if (task.dialog.isShowing()) {
                                task.dialog.dismiss();
                            }

                        }
                    });
                    alertDialogBuilder.c(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    task.backgroundDialog = alertDialogBuilder.a();
                    task.backgroundDialog.show();
                }

            }
        });
    }

    public RunInBackgroundTask(RemoveFileTask task) {
        this.task = task;
    }
}
