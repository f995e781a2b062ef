/*
 * Turns the server's file-listing reply into the activity's file list and views. When "result" is
 * an array, each item becomes a FileEntry in activity.files. Both the list and the icon grid then
 * get new adapters over that list, and the empty-folder message is shown or hidden. When "result"
 * is an object that reports failure, its error is toasted. If there is a level to go back to, the
 * last path entry is also dropped and the parent folder reloaded. In every case, progress is
 * hidden and the selection cleared at the end.
 */
package app.filemanager.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import com.android.volley.Response;
import com.google.gson.Gson;

public final class FileListResponseListener implements Response.Listener {
    public final FileManagerActivity activity;

    public FileListResponseListener(final FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(final Object o) {
        FileManagerActivity activity = this.activity;
        JSONObject response = (JSONObject) o;
        String formattedDateStr, newFormattedDate, dateFormat;
        // Emptied before anything is parsed, so a failed or malformed reply leaves the file list
        // empty.
        activity.files.clear();

        try {
            Log.e("Desired Response", new Gson().toJson(response));
            if (response.get("result") instanceof JSONArray) {
                FileEntry fileEntry;
                JSONArray filesList = response.getJSONArray("result");
                for (int i = 0; i < filesList.length(); i++) {
                    JSONObject object = (JSONObject) filesList.get(i);
                    // The test uses the activity's provider, not the item's. So for box without
                    // hasPendingRefresh, every item is left out and the empty-folder message
                    // shows.
                    if (activity.hasPendingRefresh || !"box".equalsIgnoreCase(activity.provider)) {
                        fileEntry = new FileEntry();
                        fileEntry.id = !object.has("id") ? "" : object.getString("id");
                        fileEntry.displayName = object.getString("name");
                        newFormattedDate = !object.has("date") ? "" : object.getString("date");
                        fileEntry.date = newFormattedDate;
                        if (newFormattedDate.equals("")) {
                            fileEntry.modifiedDate = "";
                        } else {
                            SharedPreferences settings = activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE);
                            dateFormat = settings.getString("date_format", "MM-dd-yyyy hh:mm:ss");
                            // The server date is read as yyyy-MM-dd HH:mm:ss and rewritten in the
                            // user's date_format. Under the default pattern an hour of 13 prints
                            // as 01, since hh is the 12-hour field and the pattern has no AM/PM
                            // marker.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date d;
                            try {
                                d = formatter.parse(newFormattedDate);
                                formattedDateStr = new SimpleDateFormat(dateFormat).format(d);
                                fileEntry.modifiedDate = formattedDateStr;
                            } catch (ParseException e) {
                                Log.v("FileManager", e.getMessage());
                                fileEntry.modifiedDate = "";
                            }
                        }
                        // Missing optional keys fall back to "0" for size and to "" for the
                        // others. Name, type, account and provider are read with getString, so a
                        // missing one throws. That ends the loop and skips the adapter rebuild
                        // below.
                        fileEntry.parentId = !object.has("size") ? "0" : object.getString("size");
                        fileEntry.owner = !object.has("parentId") ? "" : object.getString("parentId");
                        fileEntry.parentPath = !object.has("virtualParentId") ? "" : object.getString("virtualParentId");
                        fileEntry.type = object.getString("type");
                        fileEntry.path = activity.buildPathString() + "/" + object.getString("name");
                        if (object.has("sharedFolderId")) {
                            fileEntry.extension = object.getString("sharedFolderId");
                        }
                        // When both shared keys are present, sharedDriveId is written last and so
                        // ends up in extension.
                        if (object.has("sharedDriveId")) {
                            fileEntry.extension = object.getString("sharedDriveId");
                        }
                        if (object.has("sharedDriveName")) {
                            fileEntry.thumbnailUrl = object.getString("sharedDriveName");
                        }
                        fileEntry.sourceDrive = object.getString("account");
                        fileEntry.description = object.getString("provider");
                        activity.files.add(fileEntry);
                    }
                }
                activity.fileAdapter = activity.createFileAdapter(activity.hostActivity, activity.files);
                ListView fileList = activity.findViewById(R.id.fileList);
                fileList.setAdapter(activity.fileAdapter);
                activity.fileAdapter.notifyDataSetChanged();
                GridView grid = activity.findViewById(R.id.filemanagerIconsView);
                activity.iconAdapter = activity.createIconAdapter(activity, activity.files);
                grid.setAdapter(activity.iconAdapter);
                if (activity.files.size() != 0) {
                    activity.findViewById(R.id.emptyFolderMessage).setVisibility(View.GONE);
                } else {
                    activity.findViewById(R.id.emptyFolderMessage).setVisibility(View.VISIBLE);
                }
            } else {
                JSONObject result = response.getJSONObject("result");
                if (!result.getBoolean("success")) {
                    final String warning = result.getString("error");
                    Log.e("Desired", warning);
                    Toast.makeText(activity.hostActivity, warning, Toast.LENGTH_LONG).show();
                    // For example, a stack of root, A and B drops B and reloads A. With only root
                    // in the stack, nothing is reloaded.
                    if (activity.pathStack.size() > 1) {
                        activity.pathStack.remove(activity.pathStack.size() - 1);
                        FileEntry entry = activity.pathStack.get(activity.pathStack.size() - 1);
                        activity.breadcrumbAdapter.notifyDataSetChanged();
                        activity.loadFileList(entry);
                    }
                }
            }
        } catch (JSONException e) {
            Log.v("FileManager", "Error: " + e.getMessage());
        } finally {
            activity.hideProgress();
            activity.clearSelection();
        }
    }
}
