/*
 * Handles the server's reply to a decrypt request. On success, it refreshes the activity's view
 * and closes the dialog. On a session-expired error, it closes the dialog and logs in again. Any
 * other error text goes into the dialog. Whatever happens, the finally block re-enables the
 * positive button and hides progress, so the user can retry.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import androidx.appcompat.app.AlertDialog;
import com.android.volley.Response;

public class DecryptResponseListener implements Response.Listener
{
    public final DecryptDialog owner;
    public final AlertDialog dialog;

    public DecryptResponseListener(DecryptDialog owner, AlertDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Object jsonResponse)
    {
        // JsonObjectRequest delivers a JSONObject.
        JSONObject response = (JSONObject) jsonResponse;

        try
        {
            JSONObject result = response.getJSONObject("result");

            // Parsed without regard to case, so only "true" means success. A missing key raises
            // JSONException, which is handled below.
            if (Boolean.parseBoolean(result.getString("success")))
            {
                FileEntry currentFolder = owner.activity.getCurrentFolder();
                // In search results, the search is run again with the folder id. Otherwise the
                // folder listing is reloaded.
                if ("searchRoot".equals(currentFolder.type))
                {
                    owner.activity.searchAll(currentFolder.id);
                }
                else
                {
                    owner.activity.loadFileList(currentFolder);
                }
                owner.activity.clearSelection();
                dialog.dismiss();
            }
            else
            {
                String error = result.getString("error");

                // Session expiry is detected only by matching the server's text to the string
                // resource exactly.
                if (error.equals(owner.activity.getString(R.string.session_expired_message_from_server)))
                {
                    dialog.dismiss();
                    owner.activity.loginWithSavedCredentials();
                }
                else
                {
                    ((TextView) owner.dialogView.findViewById(R.id.errorMessage)).setText(error);
                }
            }
        }
        catch (JSONException e)
        {
            Log.v("Decrypt", "Error parsing response: " + response.toString());
            ((TextView) owner.dialogView.findViewById(R.id.errorMessage)).setText(owner.activity.getString(R.string.generic_error));
        }
        catch (Throwable t)
        {
            Toast.makeText(owner.activity, owner.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter out = new StringWriter();
            t.printStackTrace(new PrintWriter(out));

            owner.activity.reportCrash("decrypt\t" + out.toString());
        }
        finally
        {
            // Runs after every outcome, including after a dismiss.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            owner.hideProgress();
        }
    }
}
