/*
 * Turns the server's reply to a file search into the list shown by the file manager, writing into
 * the shared FileManagerContext. The activity is switched to its search-results view for the query
 * before the reply is parsed, so the header changes even when the search fails. On success it
 * rebuilds the shared item list and installs new list and grid adapters over it; on failure it
 * empties the list and may show a timeout or session message. Progress is hidden in finally on
 * every path.
 */
package app.filemanager.dialog;

import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.FileIconAdapter;
import app.filemanager.adapter.FileListAdapter;
import com.android.volley.Response;

public final class SearchResponseListener implements Response.Listener {
   public final FileManagerContext state;
   public final String query;

   public SearchResponseListener(FileManagerContext state, String query) {
      this.state = state;
      this.query = query;
   }

   @Override
   public final void onResponse(Object response) {
      JSONObject jsonResp = (JSONObject) response;
      Objects.requireNonNull(state);
      try {
         state.activity.showSearchResults(query);
         state.breadcrumbAdapter.notifyDataSetChanged();

         // Unlike the move reply, success and result sit at the top level here, and success is
         // read as a JSON boolean.
         if (jsonResp.getBoolean("success")) {
            state.items.clear();

            JSONArray jsonArray = jsonResp.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
               JSONObject jsonObject = (JSONObject) jsonArray.get(i);
               FileEntry fileEntry = new FileEntry();
               // A missing id becomes an empty string and a missing size becomes "0", while name,
               // date, type, pathInDrive, account and provider are required: a missing one throws
               // JSONException and ends parsing, leaving the items added so far in the list.
               fileEntry.id = !jsonObject.has("id") ? "" : jsonObject.getString("id");
               fileEntry.displayName = jsonObject.getString("name");
               fileEntry.modifiedDate = jsonObject.getString("date");
               fileEntry.parentId = !jsonObject.has("size") ? "0" : jsonObject.getString("size");
               fileEntry.owner = (!jsonObject.has("parentId") ? "" : jsonObject.getString("parentId"));
               fileEntry.type = jsonObject.getString("type");
               // Each path is the activity's current path plus the result name, e.g. "/Docs" and
               // "a.txt" give "/Docs/a.txt".
               fileEntry.path = state.activity.buildPathString() + "/" + jsonObject.getString("name");
               if (jsonObject.has("sharedFolderId"))
                  fileEntry.extension = (jsonObject.getString("sharedFolderId"));
               // When both shared ids are present, sharedDriveId is written second and wins.
               if (jsonObject.has("sharedDriveId"))
                  fileEntry.extension = (jsonObject.getString("sharedDriveId"));
               fileEntry.sizeLabel = (jsonObject.getString("pathInDrive"));
               fileEntry.sourceDrive = (jsonObject.getString("account"));
               fileEntry.description = (jsonObject.getString("provider"));
               state.items.add(fileEntry);
            }
            // Both adapters are replaced, not notified, and each wraps the same items list, so
            // later changes to items reach both views.
            state.fileAdapter = new FileListAdapter(state.activity, state.items);
            ((ListView) state.activity.findViewById(R.id.fileList)).setAdapter(state.fileAdapter);
            ((GridView) state.activity.findViewById(R.id.filemanagerIconsView))
                    .setAdapter(state.iconAdapter = new FileIconAdapter(state.activity, state.items));
            if (state.items.size() != 0) {
               state.activity.findViewById(R.id.noSearchResultsMessage).setVisibility(View.GONE);
            } else {
               state.activity.findViewById(R.id.noSearchResultsMessage).setVisibility(View.VISIBLE);
            }

            state.activity.findViewById(R.id.emptyFolderMessage).setVisibility(View.GONE);
            state.activity.clearSelection();
         } else {
            // The failure path notifies the existing adapters, so both must already have been set
            // by an earlier load or search; errors other than the two exact texts below leave no
            // message shown.
            state.items.clear();
            state.iconAdapter.notifyDataSetChanged();
            state.fileAdapter.notifyDataSetChanged();
            String error = jsonResp.getString("error");
            if (error.equals("Search has timed out.")) {
               state.activity.findViewById(R.id.searchTimedOutMessage).setVisibility(View.VISIBLE);
            } else if (error.equals("Session Expired")) {
               state.activity.findViewById(R.id.sessionExpiredMessage).setVisibility(View.VISIBLE);
            }
         }
      } catch (JSONException e) {
         Log.v("Search", "Error parsing response: " + jsonResp.toString());
      } catch (Throwable e) {
         Toast.makeText(state.activity, state.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
         StringWriter sw = new StringWriter();
         e.printStackTrace(new PrintWriter(sw));
         state.activity.reportCrash("search\t" + sw.toString());
      } finally {
         state.activity.hideProgress();
      }
   }
}
