/*
 * Loads a file's text into an edit dialog. The constructor reads the timeout resource.
 * doInBackground sends a "getContent" POST for the dialog's file entry and waits for the reply off
 * the main thread. onPostExecute puts the returned text into the dialog's field; when nothing came
 * back, it shows an error and disables the positive button. The result field stays null on any
 * failure, and that null is the signal onPostExecute checks.
 */
package app.filemanager.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import app.filemanager.dialog.EditFileDialog;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

@SuppressLint("StaticFieldLeak")
public class ContentFetchTask extends AsyncTask<String, Void, String> {
    public final FileManagerActivity activity;
    public final EditFileDialog holder;
    /**
     * Static, so each new task overwrites the value for every task. parseInt throws
     * NumberFormatException if the resource text is not a whole number.
     */
    public static int timeoutMillis;
    public String result;

    public ContentFetchTask(EditFileDialog holder) {
        this.holder = holder;
        this.activity = holder.activity;
        timeoutMillis = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
    }

    @Override
    public String doInBackground(String... params) {
        final FileEntry item = holder.fileItem;

        JSONObject inputParams = new JSONObject();

        try {
            inputParams.put("action", "getContent");
            // Android's org.json removes a key when put is given null, so no sharedDriveId goes
            // into the body.
            inputParams.put("sharedDriveId", null);
            inputParams.put("fileId", item.id);
            inputParams.put("parentId", item.owner);
            inputParams.put("item", item.path);
            inputParams.put("fileSize", item.parentId);
            inputParams.put("accountName", item.sourceDrive);
            inputParams.put("view", item.description);
        } catch (JSONException e) {
            Log.v("GetContentAsyncTask", e.getMessage());
        }

        String fileExplorerUrl = activity.getString(R.string.filemanager_url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        Request request = new JsonObjectRequest(Request.Method.POST, fileExplorerUrl, inputParams, requestFuture, requestFuture);
        DefaultRetryPolicy policy = new DefaultRetryPolicy(timeoutMillis, 1, 1.0F);
        request.setRetryPolicy(policy);
        activity.requestQueue.add(request);

        try {
            // Waiting here works only because doInBackground runs off the main thread. Volley
            // delivers to the future on the main thread, so a wait on that thread would never end.
            JSONObject response = requestFuture.get(); // Blocks until response is received
            result = response.getString("result");
        } catch (InterruptedException | ExecutionException | JSONException e) {
            Log.v("GetContentAsyncTask", e.getMessage());
        }

        return result;
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        holder.contentEditText.setText(s);
        // Without the content, saving would write the empty field over the file.
        if (s == null) {
            ((TextView) holder.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
            holder.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }
}
