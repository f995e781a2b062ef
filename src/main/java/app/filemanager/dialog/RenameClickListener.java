package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivinex.topaz.R;

import java.util.Objects;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameClickListener implements View.OnClickListener
{
    public final RenameShowListener listener;
    public final Button button;

    public RenameClickListener(RenameShowListener listener, Button button)
    {
        this.listener = listener;
        this.button = button;
    }

    public void onClick(View view)
    {
        // Disabled at once so repeated taps cannot start a second request. The invalid-name path
        // turns it back on.
        button.setEnabled(false);
        String newName = listener.text.getText().toString().trim();

        // The trimmed name must not be blank. A name already in the current folder is rejected,
        // except for provider "gdrive", where the check is skipped.
        if (!newName.equals("")
            && (listener.task.activity.provider.equals("gdrive")
                || !listener.task.activity.containsFileName(newName))
        )
        {
            listener.task.activity.hideKeyboard(listener.text);

            if (listener.task.modalView.findViewById(R.id.progressBarHolder) != null)
            {
                listener.task.modalView.findViewById(R.id.progressBarHolder).setVisibility(View.VISIBLE);
            }

            JSONObject json = new JSONObject();

            try
            {
                json.put("action", "rename");
                Objects.requireNonNull(listener.task.file);
                // Dropbox Business items directly under the root are addressed by their alternate id (held in parentPath)
                json.put("fileId", listener.task.file.description.equals("dropboxbusiness")
                        && listener.task.file.path.lastIndexOf("/") == 0
                        ? listener.task.file.parentPath
                        : listener.task.file.id);
                json.put("item", listener.task.file.path);
                json.put("isDirectory", listener.task.file.type.equals("dir"));
                // The new path is the current folder path, "/" and the trimmed name. For example,
                // "/docs" and "b.txt" give "/docs/b.txt".
                json.put("newItemPath", listener.task.activity.buildPathString() + "/" + newName);
                json.put("accountName", listener.task.file.sourceDrive);
                json.put("view", listener.task.file.description);
            }
            catch (JSONException e)
            {
                Log.v("Rename", e.getMessage());
                ((TextView) listener.task.modalView.findViewById(R.id.errorMessage)).setText(listener.task.activity.getString(R.string.generic_error));
                listener.task.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }

            // execute dialog http call
            listener.task.doInBackground(new String[]{json.toString()}); // not execute(): a retry after an error runs it again

            // start timer to determine if should let run in background
            final Timer t = new Timer();
            // If there is still no response after backgroundTimeout ms, the user is asked whether
            // to close the dialog and let the rename finish in the background; the timer's thread
            // then ends.
            t.schedule(new RenameRunInBackgroundTask(listener.task) {
                public void run() {
                    super.run();
                    t.cancel();
                }
            }, RenameDialog.backgroundTimeout);
        }
        else
        {
            ((TextView) listener.task.modalView.findViewById(R.id.errorMessage)).setText(R.string.error_invalid_filename);
            button.setEnabled(true);
        }
    }
}
