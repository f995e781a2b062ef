/*
 * Fetches a file's sharing permissions for the permissions dialog. doInBackground sends a
 * "getPermissions" POST and waits for the reply off the main thread. It parses each entry into the
 * fetched list and puts a matching separate object into fetchedCopies. onPostExecute then copies
 * both into the dialog's two lists on the main thread, but only when doInBackground returned
 * non-null. It also refreshes or creates the adapter that shows the first list. Unexpected
 * throwables during the request are sent as a crash report instead of escaping the background
 * thread.
 */
package app.filemanager.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import app.filemanager.dialog.PermissionsDialog;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.SharedUser;
import app.filemanager.adapter.SharedWithAdapter;
import app.util.CrashReporter;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

@SuppressLint("StaticFieldLeak")
public class PermissionsFetchTask extends AsyncTask<String, Void, String> {
    public final FileManagerActivity activity;
    public final PermissionsDialog holder;
    /**
     * Static, so every instance shares it and each constructor resets it from the timeout
     * resource.
     */
    public static int timeoutMillis;
    public final ArrayList<SharedUser> permissions;
    public final ArrayList<SharedUser> copiedPermissions;
    /**
     * Public and never set by this class before onPostExecute. When a caller sets it,
     * onPostExecute notifies it instead of building a new one.
     */
    public SharedWithAdapter adapter;
    /** The reply read off the main thread; onPostExecute moves it into the dialog's lists. */
    public final ArrayList<SharedUser> fetched = new ArrayList<>();
    public final ArrayList<SharedUser> fetchedCopies = new ArrayList<>();

    public PermissionsFetchTask(PermissionsDialog holder) {
        this.holder = holder;
        this.activity = holder.activity;
        // Both lists belong to the dialog; this task overwrites their contents on the main thread.
        this.permissions = holder.currentPermissions;
        this.copiedPermissions = holder.sharedWith;
        timeoutMillis = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
    }

    @Override
    public String doInBackground(String... params) {
        final FileEntry item = this.holder.item;
        JSONObject inputParams = new JSONObject();

        try {
            inputParams.put("action", "getPermissions");
            String sharedDriveId = item.extension;
            // sharedFolderId is sent only when the entry's extension is set, which
            // FileListResponseListener fills from sharedFolderId or sharedDriveId.
            if (sharedDriveId != null) {
                inputParams.put("sharedFolderId", sharedDriveId);
            }
            inputParams.put("fileId", item.id);
            // True only when type is exactly "dir".
            inputParams.put("isDirectory", item.type.equals("dir"));
            inputParams.put("path", item.path);
            inputParams.put("accountName", item.sourceDrive);
            inputParams.put("view", item.description);
        } catch (JSONException e) {
            Log.v("GetPermissionsAsyncTask", e.getMessage());
        }

        String fileExplorerUrl = this.activity.getString(R.string.filemanager_url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        Request request = new JsonObjectRequest(Request.Method.POST, fileExplorerUrl, inputParams, requestFuture, requestFuture);
        DefaultRetryPolicy policy = new DefaultRetryPolicy(timeoutMillis, 1, 1.0F);
        request.setRetryPolicy(policy);
        this.activity.requestQueue.add(request);

        try {
            JSONObject response = requestFuture.get(); // Blocks until response is received
            JSONArray permissionArray = response.getJSONArray("result");
            // The dialog's lists are replaced only after a whole response is read, so a failed
            // request keeps the old data.
            for (int i = 0; i < permissionArray.length(); i++) {
                JSONObject permissionObject = (JSONObject) permissionArray.get(i);
                SharedUser sharedUser = new SharedUser();
                sharedUser.name = permissionObject.getString("userId");
                String email = permissionObject.has("canonicalId") ? permissionObject.getString("canonicalId") : "";
                sharedUser.email = email;
                sharedUser.userId = permissionObject.getString("permissionId");
                // Only the exact text "Y" grants access; "N", "y" or any other value gives false.
                boolean canRead = permissionObject.getString("readAccess").equals("Y");
                sharedUser.canRead = canRead;
                boolean canEdit = permissionObject.getString("editAccess").equals("Y");
                sharedUser.canEdit = canEdit;
                this.fetched.add(sharedUser);
            }
            // Each copy is a new SharedUser, so the two dialog lists never share an entry object.
            for (SharedUser permission : this.fetched) {
                SharedUser sharedUser = new SharedUser(permission.userId, permission.name, permission.email, permission.canRead, permission.canEdit);
                this.fetchedCopies.add(sharedUser);
            }
            // The array text serves only as a non-null marker for onPostExecute, which ignores its
            // content.
            return permissionArray.toString();
        } catch (InterruptedException | ExecutionException | JSONException e) {
            Log.v("GetPermissionsAsyncTask", e.getMessage());
        } catch (Throwable e) {
            StringWriter sw = CrashReporter.createReportWriter(this.activity, R.string.app_crash_error, this.activity, 1);
            CrashReporter.writeException(sw, e);
            String methodName = "doInBackground-GetPermissions\t";
            CrashReporter.sendReport(sw, CrashReporter.reportPrefix(methodName), this.activity);
        }

        return null;
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        // A null result is a failed request, which leaves the dialog's lists as they are.
        if (s != null) {
            this.permissions.clear();
            this.permissions.addAll(this.fetched);
            this.copiedPermissions.clear();
            this.copiedPermissions.addAll(this.fetchedCopies);
        }
        // The adapter is built over the dialog's permissions list itself, so later notifications
        // show whatever that list holds at the time.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter = new SharedWithAdapter(activity, permissions);
            holder.sharedWithList.setAdapter(adapter);
        }
    }
}
