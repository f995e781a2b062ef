/*
 * Runs a folder picker on top of another file modal so the user can choose a destination account
 * and folder. It starts from a copy of the activity's path stack as breadcrumbs. For the current
 * crumb it lists only subfolders, posting a "list" action through the activity's Volley queue, and
 * rebuilds the folder list from each response while leaving out the items being acted on. Tapping
 * a folder pushes a crumb and loads it, picking another account resets to that account's root, and
 * the select button takes the last crumb as the destination. The choice is written back into the
 * owning FileModalBase and its dialog's views.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.NamedEntry;
import app.filemanager.adapter.NavBreadcrumbAdapter;
import app.filemanager.adapter.SelectFileAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDestinationDialog {
    public final FileManagerActivity activity;
    public final FileModalBase owner;
    public final ArrayList<FileEntry> selectedItems;
    /**
     * Backing list for the folder adapter; each list response clears and refills it in place, and
     * the sort helpers reorder it.
     */
    public final ArrayList<FileEntry> folderList = new ArrayList<>();
    public final NavBreadcrumbAdapter breadcrumbAdapter;
    /**
     * Trail from Home to the folder being shown; the last element is what the select button picks,
     * and the breadcrumb adapter reads this same list object.
     */
    public final ArrayList<FileEntry> breadcrumbs;
    public RecyclerView breadcrumbRecycler;
    public final String defaultAccount;
    public final String defaultView;
    public String currentAccount;
    public String currentView;
    public final View parentView;
    public FileEntry selectedFolder;
    public SelectFileAdapter folderAdapter;
    public AlertDialog dialog;
    public FrameLayout progressHolder;
    /**
     * Set when the dialog is shown and cleared by the first selection that loads the current
     * folder; while set, a selection loads that folder instead of an account root, unless it
     * belongs to a multi-account view.
     */
    public boolean accountSelectionPending = false;
    public static int requestTimeout;
    /**
     * Assigned in showSelectDestinationDialog; loadFolder's response and the sort helpers read it,
     * so that method must run first.
     */
    public View dialogView;

    public SelectDestinationDialog(FileModalBase owner) {
        this.owner = owner;
        activity = owner.activity;
        selectedItems = owner.items;

        defaultAccount = owner.defaultAccount;
        defaultView = owner.defaultView;

        // The picker starts on the owner's defaults and keeps its own copies, so browsing other
        // accounts does not touch the owner until a button writes back.
        currentAccount = defaultAccount;
        currentView = defaultView;
        parentView = owner.dialogView;

        requestTimeout = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));

        //clone the breadcrumb stack so we won't mess with the original
        breadcrumbs = new ArrayList<>(activity.pathStack);

        //initialize the breadcrumb adapter
        LayoutInflater inflater = activity.getLayoutInflater();
        // A layout is inflated here only to bind the breadcrumb recycler;
        // showSelectDestinationDialog inflates a fresh one and rebinds this same adapter to it.
        View dialogView = inflater.inflate(R.layout.modal_select_destination, activity.modalContainer, false);
        breadcrumbAdapter = new NavBreadcrumbAdapter(this, breadcrumbs);
        breadcrumbRecycler = dialogView.findViewById(R.id.modalBreadcrumbNav);
        LinearLayoutManager breadcrumbLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        breadcrumbRecycler.setLayoutManager(breadcrumbLayoutManager);
        breadcrumbRecycler.setAdapter(breadcrumbAdapter);
    }

    /**
     * Sorts folderList with FileEntry.BY_NAME, refreshes the adapter when one exists and swaps the
     * sort buttons so the descending one is offered next.
     */
    public static void sortByNameAscending(SelectDestinationDialog parent) {
        Collections.sort(parent.folderList, FileEntry.BY_NAME);
        if (parent.folderAdapter != null) {
            //notify the file list adapter the backing data has changed
            parent.folderAdapter.notifyDataSetChanged();
        }
        //toggle sort order buttons
        parent.dialogView.findViewById(R.id.sortNameAsc).setVisibility(View.GONE);
        parent.dialogView.findViewById(R.id.sortNameDesc).setVisibility(View.VISIBLE);
    }

    /**
     * Joins crumb names after Home with "/": crumbs [Home, A, B] give "/A/B", and Home alone gives
     * "", so a root child's path becomes "/name" in loadFolder.
     */
    public static String buildPathString(SelectDestinationDialog parent) {
        StringBuilder destPathBuilder = new StringBuilder();
        //skip the first element because it is always the "Home" alias for an empty string
        for(int i = 1; i < parent.breadcrumbs.size(); ) {
            FileEntry item = parent.breadcrumbs.get(i);
            destPathBuilder.append("/");
            destPathBuilder.append(item.getDisplayName());
            ++i;
        }

        return destPathBuilder.toString();
    }

    /**
     * Same order as ascending, then reversed in place; afterwards the ascending button is offered.
     */
    public static void sortByNameDescending(SelectDestinationDialog parent) {
        Collections.sort(parent.folderList, FileEntry.BY_NAME);
        Collections.reverse(parent.folderList);
        if (parent.folderAdapter != null) {
            //notify the file list adapter the backing data has changed
            parent.folderAdapter.notifyDataSetChanged();
        }
        //toggle sort order buttons
        parent.dialogView.findViewById(R.id.sortNameDesc).setVisibility(View.GONE);
        parent.dialogView.findViewById(R.id.sortNameAsc).setVisibility(View.VISIBLE);
    }

    public class FolderItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //clicking on a folder
            FileEntry item = (FileEntry) parent.getItemAtPosition(position);

            // A folder already in the trail, by FileEntry.equals, is not pushed again and triggers
            // no load.
            if (!breadcrumbs.contains(item)) {
                breadcrumbs.add(item);
                breadcrumbAdapter.notifyDataSetChanged();
                breadcrumbRecycler.smoothScrollToPosition(breadcrumbs.size() - 1);

                loadFolder(item.getId(), item.getParentPath(), item.getPath());
            }
        }
    }

    /**
     * Posts a "list" request for one folder of currentAccount and currentView; an account root is
     * requested with empty id and parent and path "/". The response replaces folderList with that
     * folder's subfolders and swaps in a new adapter, and either outcome hides the progress
     * holder.
     */
    public void loadFolder(final String id, final String parentPath, final String path) {
        JSONObject requestPayload = new JSONObject();
        try {
            requestPayload.put("action", "list");
            requestPayload.put("accountName", currentAccount);
            requestPayload.put("path", path);
            requestPayload.put("fileId", id);
            requestPayload.put("virtualParentId", parentPath);
            requestPayload.put("view", currentView);
        } catch (JSONException je) {
            Log.v("SelectDestination", je.getMessage());
        }

        //show progress spinner if not already visible
        if (progressHolder != null) {
            progressHolder.setVisibility(View.VISIBLE);
        }

        String url = activity.getString(R.string.filemanager_url);

        JsonObjectRequest listRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                requestPayload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        folderList.clear();
                        try {
                            JSONArray results = response.getJSONArray("result");

                            for (int i = 0; i < results.length(); i++) {
                                JSONObject obj = (JSONObject) results.get(i);

                                // Only "dir" entries are kept; files are never offered as
                                // destinations.
                                if (obj.getString("type").equals("dir")) {
                                    FileEntry entry = new FileEntry();
                                    entry.setId(obj.has("id") ? obj.getString("id") : "");
                                    entry.setDisplayName(obj.getString("name"));

                                    String datestring = obj.getString("date");
                                    // The server date "yyyy-MM-dd HH:mm:ss" is rewritten as
                                    // "dd-MM-yyyy HH:mm:ss", both in the default time zone, so the
                                    // clock time is unchanged; an empty or unparsable date becomes
                                    // "".
                                    if (!datestring.equals("")) {
                                        SimpleDateFormat dateParseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            Date date = dateParseFormat.parse(datestring);
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                            entry.setModifiedDate(dateFormat.format(date));
                                        } catch (ParseException pe) {
                                            Log.v("FileManager", pe.getMessage());
                                            entry.setModifiedDate("");
                                        }
                                    } else {
                                        entry.setModifiedDate("");
                                    }
                                    // The size goes into parentId (default "0") and the parent id
                                    // into owner, matching FileDetailsDialog, which reads the size
                                    // from getParentId.
                                    entry.setParentId(obj.has("size") ? obj.getString("size") : "0");
                                    entry.setOwner(obj.has("parentId") ? obj.getString("parentId") : "");
                                    entry.setType(obj.getString("type"));
                                    // The path is rebuilt from the crumb trail rather than taken
                                    // from the response.
                                    entry.setPath(buildPathString(SelectDestinationDialog.this) + "/" + obj.getString("name"));
                                    entry.setSourceDrive(obj.getString("account"));
                                    entry.setDescription(obj.getString("provider"));

                                    //make sure the selectedItems are not added to the folderList
                                    if ((selectedItems.size() <= 0 || selectedItems.get(0) == null) ||
                                            (activity.multiSelectMode && !selectedItems.contains(entry))) {
                                        // With no usable selection every folder is added. In
                                        // multi-select mode a folder is skipped when selectedItems
                                        // contains it, and in single-select mode when it equals
                                        // the one selected item, both by FileEntry.equals.
                                        folderList.add(entry);
                                    } else if (!activity.multiSelectMode && !selectedItems.get(0).equals(entry)) {
                                        folderList.add(entry);
                                    }
                                }
                            }

                            ListView folderListView = dialogView.findViewById(R.id.modalFileList);
                            // A new adapter is built on every response over the shared folderList;
                            // the sort helpers notify whichever adapter is current.
                            folderAdapter = new SelectFileAdapter(owner, dialog, activity, folderList);

                            folderListView.setAdapter(folderAdapter);

                            //check if this folder is empty
                            if (folderList.size() != 0) {
                                dialogView.findViewById(R.id.emptyFolderMessage).setVisibility(View.GONE);
                            } else {
                                dialogView.findViewById(R.id.emptyFolderMessage).setVisibility(View.VISIBLE);
                            }

                            //notify the file list adapter the backing data has changed
                            folderAdapter.notifyDataSetChanged();
                        } catch (JSONException je) {
                            Log.v("SelectDestination", je.getMessage());
                        } finally {
                            // Runs on success and on a JSONException alike, so this listener never
                            // leaves the spinner up after a reply.
                            hideProgress();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the request is cancelled by its tag and the spinner is cleared;
                        // the list is emptied, as its folders belong to another crumb.
                        activity.requestQueue.cancelAll(this);
                        folderList.clear();
                        if (folderAdapter != null) {
                            folderAdapter.notifyDataSetChanged();
                        }
                        hideProgress();
                    }
                });
        // Each attempt waits requestTimeout milliseconds, with Volley's default retry count and
        // backoff.
        listRequest.setRetryPolicy(new DefaultRetryPolicy(
                SelectDestinationDialog.requestTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        activity.requestQueue.add(listRequest);
    }

    /**
     * Builds and shows the picker over a newly inflated layout; the spinner's first selection
     * loads the current folder and later selections switch account.
     */
    public void showSelectDestinationDialog() {

        LayoutInflater inflater = activity.getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
        builder.setTitle(R.string.select_destination_folder);

        dialogView = inflater.inflate(R.layout.modal_select_destination, activity.modalContainer, false);
        builder.setView(dialogView);

        progressHolder = dialogView.findViewById(R.id.progressBarHolder);
        progressHolder.setVisibility(View.GONE);

        // Set before the listener is attached, so the spinner's first onItemSelected, which
        // Android also delivers for the initial selection after layout, is handled as that initial
        // load.
        accountSelectionPending = true;
        AppCompatSpinner accountSelector = dialogView.findViewById(R.id.destinationAccountSpinner);
        final ArrayList<String> accountNames = new ArrayList<>();
        final ArrayList<String> accountIds = new ArrayList<>();

        // Outside a single-provider view, or in "allDrives", every account is offered except those
        // whose group is a multi-account view; names and groups are kept in parallel lists at the
        // same index.
        if (!activity.isSourceDrive || activity.provider.equals("allDrives")) {
            for (NamedEntry row: activity.accounts) {
                //skip accounts of multi-account views
                if (!activity.multiAccountViews.contains(row.getGroup())) {
                    accountNames.add(row.getName());
                    accountIds.add(row.getGroup());
                }
            }
        } else {
            //get the list of accounts for this drive only
            String filteredGroup = "";
            // Maps the aggregate provider to one account group; any other provider leaves the
            // group "", so only accounts with an empty group would be listed.
            switch (activity.provider) {
                case "allGdrive":
                    filteredGroup = "gdrive";
                    break;

                case "allDropbox":
                    filteredGroup = "dropbox";
                    break;

                case "allBox":
                    filteredGroup = "box";
                    break;

                case "allOnedrive":
                    filteredGroup = "onedrive";
                    break;

                case "allS3drive":
                    filteredGroup = "s3drive";
                    break;
            }

            for (NamedEntry row: activity.accounts) {
                if (row.getGroup().equals(filteredGroup)) {
                    accountNames.add(row.getName());
                    accountIds.add(row.getGroup());
                }
            }
        }

        ArrayAdapter<String> accountListAdapter = new ArrayAdapter<String>(activity,
                R.layout.modal_spinner_item,
                accountNames);
        accountListAdapter.setDropDownViewResource(R.layout.modal_spinner_item);
        accountSelector.setAdapter(accountListAdapter);
        //find the currently selected account
        int position = accountListAdapter.getPosition(defaultAccount);
        accountSelector.setSelection(position);
        accountSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FileEntry currentFolder = activity.getCurrentFolder();

                //on the first selection load the current folder instead of the account's root,
                //unless the current folder belongs to a multi-account view
                if (!accountSelectionPending || activity.multiAccountViews.contains(currentFolder.getDescription())) {
                    // The picker's account becomes the name and its view the group, and the owner
                    // gets the opposite pairing, which is what
                    // FileModalBase.isCurrentFolderSelected compares against defaultView.
                    currentAccount = accountNames.get(position);
                    currentView = accountIds.get(position);
                    owner.currentView = currentAccount;
                    owner.currentAccount = currentView;
                    //clear breadcrumbs;
                    breadcrumbs.clear();
                    // The trail restarts at a synthetic Home crumb with empty id and path "/",
                    // matching the root request below.
                    FileEntry homeFolder = new FileEntry();
                    homeFolder.setId("");
                    homeFolder.setDisplayName("Home");
                    homeFolder.setPath("/");
                    breadcrumbs.add(homeFolder);

                    breadcrumbAdapter.notifyDataSetChanged();

                    //load the account's root folder
                    loadFolder("", "", "/");

                    // The owner's dialog shows the new account at once, before any folder is
                    // chosen.
                    TextView accountView = parentView.findViewById(R.id.selectedAccount);
                    accountView.setText(currentAccount);
                } else {
                    // First selection: browse the activity's current folder under the default
                    // account, then clear the flag so later picks reset to a root.
                    loadFolder(currentFolder.getId(), currentFolder.getParentPath(), currentFolder.getPath());
                    accountSelectionPending = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                //reset selected account and destination
                currentAccount = defaultAccount;
                currentView = defaultView;

                // Closing resets the destination to the activity's current folder and restores the
                // default account, here and in the owner (crossed as the select button does).
                selectedFolder = activity.getCurrentFolder();
                owner.currentView = defaultAccount;
                owner.currentAccount = defaultView;
                owner.selectedItem = selectedFolder;

                // The owner's labels are refreshed only when not in a source drive and there is a
                // selection; each view is looked up and skipped if that layout lacks it.
                if (!activity.isSourceDrive && selectedItems.size() > 0) {
                    TextView selectedNameView;
                    if ((selectedNameView = parentView.findViewById(R.id.selectedItemName)) != null) {
                        selectedNameView.setText(selectedItems.get(0).getDisplayName());
                    }

                    TextView selectedPathView;
                    if ((selectedPathView = parentView.findViewById(R.id.selectedPath)) != null) {
                        selectedPathView.setText(selectedFolder.getPath());
                    }

                    TextView selectedAccountView;
                    if ((selectedAccountView = parentView.findViewById(R.id.selectedAccount)) != null) {
                        selectedAccountView.setText(currentAccount);
                    }
                }
            }
        });

        dialog = builder.create();
        // The sort buttons and the name header are wired after create but before show; a header
        // tap sorts descending while the descending button is offered and ascending otherwise.
        dialogView.findViewById(R.id.sortNameDesc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortByNameDescending(SelectDestinationDialog.this);
            }
         });

        dialogView.findViewById(R.id.sortNameAsc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortByNameAscending(SelectDestinationDialog.this);
            }
        });

        dialogView.findViewById(R.id.fileName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogView.findViewById(R.id.sortNameDesc).getVisibility() == View.VISIBLE) {
                    sortByNameDescending(SelectDestinationDialog.this);
                } else {
                    sortByNameAscending(SelectDestinationDialog.this);
                }
            }
        });

        ListView folderListView = dialogView.findViewById(R.id.modalFileList);
        folderListView.setOnItemClickListener(new FolderItemClickListener());

        //update breadcrumbs
        breadcrumbs.clear();
        // Refilled from the activity's path stack on every show, so reopening the picker starts
        // where the activity is rather than where browsing stopped.
        breadcrumbs.addAll(activity.pathStack);

        //refresh breadcrumb recycler
        breadcrumbRecycler = dialogView.findViewById(R.id.modalBreadcrumbNav);

        //Layout Managers:
        LinearLayoutManager breadcrumbLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // The adapter built in the constructor is rebound to the recycler of the new layout, still
        // tied to the same breadcrumbs list.
        breadcrumbRecycler.setLayoutManager(breadcrumbLayoutManager);

        //Adapters:
        breadcrumbRecycler.setAdapter(breadcrumbAdapter);

        ((Button) dialogView.findViewById(R.id.selectThisFolder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last crumb is the destination; the owner gets the same account and view
                // pairing as on an account switch, and its selectedPath label shows the folder's
                // path.
                selectedFolder = breadcrumbs.get(breadcrumbs.size() - 1);
                owner.currentView = currentAccount;
                owner.currentAccount = currentView;
                owner.selectedItem = selectedFolder;
                TextView selectedPathView = parentView.findViewById(R.id.selectedPath);
                selectedPathView.setText(selectedFolder.getPath());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uses GONE, unlike FileModalBase.hideProgress, so the holder takes no space while hidden.
     */
    public void hideProgress() {
        if (progressHolder != null) {
            progressHolder.setVisibility(View.GONE);
        }
    }
}
