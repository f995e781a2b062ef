/*
 * Checks the decrypt dialog's name and key fields. When both are non-blank, it posts a decrypt
 * request to the file manager URL through the activity's Volley queue. It reads the source entry
 * (selectedItem2), the destination (selectedItem) and the account fields from the DecryptDialog
 * reached through DecryptShowListener. DecryptResponseListener or FileModalErrorListener handle
 * the outcome, and each of them hides progress and re-enables the positive button. The button is
 * disabled on entry and stays disabled while a request is in flight.
 */
package app.filemanager.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public class DecryptClickListener implements View.OnClickListener
{
    /**
     * Gives access to the owning DecryptDialog (owner) and its AlertDialog (dialog).
     */
    public final DecryptShowListener listener;
    /**
     * The dialog's positive button, which this listener is attached to.
     */
    public final Button button;

    public DecryptClickListener(DecryptShowListener listener, Button button)
    {
        this.listener = listener;
        this.button = button;
    }

    public void onClick(View view)
    {
        // Disabling first blocks a second submit while this one is checked or sent. Each
        // validation failure below turns it back on.
        button.setEnabled(false);
        TextView text = (TextView) listener.owner.dialogView.findViewById(R.id.newName);
        TextView key = (TextView) listener.owner.dialogView.findViewById(R.id.decryptKey);
        String newName = text.getText().toString().trim();
        String k = key.getText().toString().trim();

        // The name was trimmed above, so a name of only spaces is rejected here.
        if (newName.equals(""))
        {
            ((TextView) listener.owner.dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_invalid_filename);
            button.setEnabled(true);
        }
        else if (k.trim().equals(""))
        {
            ((TextView) listener.owner.dialogView.findViewById(R.id.errorMessage)).setText(R.string.decrypt_key_cannot_be_blank);
            button.setEnabled(true);
        }
        else
        {
            // The keyboard is hidden from whichever field has focus. If the name field does not
            // have focus, the key field is used.
            TextView focusedText = text.isFocused() ? text : key;
            listener.owner.activity.hideKeyboard(focusedText);

            // Progress is shown before the request. Both DecryptResponseListener and
            // FileModalErrorListener hide it again.
            listener.owner.showProgress();

            JSONObject json = new JSONObject();

            try
            {
                try
                {
                    FileEntry currentFolder = listener.owner.activity.getCurrentFolder();

                    json.put("action", "decrypt");
                    // A null source entry throws NullPointerException, which the outer catch turns
                    // into a crash toast and report, and no request is queued.
                    Objects.requireNonNull(listener.owner.selectedItem2);
                    json.put("fileId", listener.owner.selectedItem2.id);
                    json.put("item", listener.owner.selectedItem2.path);
                    json.put("fileSize", listener.owner.selectedItem2.parentId);
                    json.put("isDirectory", listener.owner.selectedItem2.type.equals("dir"));
                    // The folder shown in the activity is sent as parentId, while the destination
                    // below comes from selectedItem.
                    json.put("parentId", currentFolder.id);
                    json.put("newPath", listener.owner.selectedItem.path);

                    String extension = listener.owner.activity.getSharedPreferences(listener.owner.activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE).getString("encrypt_extension", "");
                    // Cuts the name at the last occurrence of the saved extension, wherever it
                    // sits. With ".enc", "report.enc" becomes "report" (index 6), and "a.enc.txt"
                    // becomes "a".
                    int extInd = newName.lastIndexOf(extension);

                    if (extInd >= 0)
                    {
                        newName = newName.substring(0, extInd);
                    }

                    // The same stripped name is sent under both keys.
                    json.put("singleFileName", newName);
                    json.put("decryptedFilename", newName);
                    json.put("encryptionKey", k);
                    json.put("destinationFolderId", listener.owner.selectedItem.id);
                    json.put("destinationProvider", listener.owner.currentAccount);
                    json.put("destinationAccount", listener.owner.currentView);
                    json.put("accountName", listener.owner.selectedItem2.sourceDrive);
                    json.put("provider", listener.owner.selectedItem2.description);
                }
                catch (JSONException e)
                {
                    Log.v("Decrypt", e.getMessage());
                    ((TextView) listener.owner.dialogView.findViewById(R.id.errorMessage)).setText(listener.owner.activity.getString(R.string.generic_error));
                    listener.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }

                // The endpoint comes from a string resource.
                String url = listener.owner.activity.getString(R.string.filemanager_url);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        json,
                        new DecryptResponseListener(listener.owner, listener.dialog),
                        new FileModalErrorListener(listener.owner, listener.dialog));

                // Zero retries, so a failed attempt goes straight to FileModalErrorListener.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
                // Queuing returns at once, and the listeners run when Volley delivers the result.
                listener.owner.activity.requestQueue.add(jsonObjectRequest);
            }
            catch (Throwable t)
            {
                // Any failure while building or queuing the request is reported, not thrown.
                Toast.makeText(listener.owner.activity, listener.owner.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

                StringWriter out = new StringWriter();
                t.printStackTrace(new PrintWriter(out));

                // The "showModal-decrypt" prefix marks where the crash came from.
                listener.owner.activity.reportCrash("showModal-decrypt\t" + out.toString());
            }
        }
    }
}
