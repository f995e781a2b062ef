/*
 * Shows the new-folder dialog, checks the entered name and destination, and posts a createFolder
 * request to the file manager service. The reply goes to CreateFolderResponseListener and failures
 * go to CreateFolderErrorHandler. When the provider is "dropboxbusiness" at the team root, the
 * dialog first fetches the account's Dropbox groups into a checkable list and requires at least
 * one to be checked. After the folder is created, grantGroupPermissions sends a second request
 * that grants those groups access. The click handler fills parentId, currentPath, provider and
 * accountName, and the response listener reads them to decide whether to grant, so
 * showCreateFolderDialog must run before any request so that dialog and dialogView exist for the
 * callbacks.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.GroupOption;
import app.filemanager.adapter.GroupOptionAdapter;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateFolderDialog extends FileModalBase {
    /**
     * Created in showCreateFolderDialog and read by the request callbacks to re-enable the
     * positive button or dismiss, so it is null until that method has run.
     */
    public AlertDialog dialog;
    /**
     * Filled from the getDropboxGroups reply. The checked entries decide both the team-root
     * validation and which ids grantGroupPermissions sends.
     */
    public final ArrayList<GroupOption> groups;
    /**
     * Path of the folder that will hold the new one, with the root "/" stored as "" so that
     * joining it with "/" never yields "//".
     */
    public String currentPath;
    public String provider;
    public String accountName;
    /**
     * Set together with provider and accountName on each positive-button click, from the chosen
     * destination on a source drive or from the current folder otherwise.
     */
    public String parentId;

    public CreateFolderDialog(FileManagerActivity activity) {
        super(activity);
        groups = new ArrayList<>();
    }

    /**
     * Static so the response listener can start the grant once the folder exists. It shows
     * progress, collects the ids of checked groups (an empty array if none is checked) and posts
     * them with the new team folder id to the dashboard service. The reply goes to
     * GrantPermsResponseListener and errors go to CreateFolderErrorHandler.
     */
    public static void grantGroupPermissions(CreateFolderDialog createFolderDialog, String teamFolderId) {
        createFolderDialog.showProgress();
        JSONObject jObject = new JSONObject();
        JSONArray groupIds = new JSONArray();
        for (GroupOption group : createFolderDialog.groups) {
            if (group.checked) {
                groupIds.put(group.id);
            }
        }
        try {
            jObject.put("action", "grantAccessToDropboxTeamFolder");
            jObject.put("teamFolderId", teamFolderId);
            jObject.put("accountName", createFolderDialog.accountName);
            jObject.put("groupIds", groupIds);
        } catch (JSONException ex) {
            Log.v("grantPermsToGroups", ex.getMessage());
            ((TextView) createFolderDialog.dialogView.findViewById(R.id.errorMessage)).setText(createFolderDialog.activity.getString(R.string.generic_error));
            createFolderDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
        String url = createFolderDialog.activity.getString(R.string.dashboard_service_url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jObject, new GrantPermsResponseListener(createFolderDialog), new CreateFolderErrorHandler(createFolderDialog));

        // Volley waits requestTimeout milliseconds and retries once, and the retry keeps the same
        // timeout because the backoff multiplier is 1.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 1, 1f));
        createFolderDialog.activity.requestQueue.add(jsonRequest);
    }

    /**
     * Builds the dialog, starts the group fetch when needed and wires the positive button. Any
     * throwable during setup is shown as a crash toast and reported with its stack trace rather
     * than propagated.
     */
    public void showCreateFolderDialog() {
        try {
            LayoutInflater factory = activity.getLayoutInflater();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            dialogBuilder.setTitle(R.string.newFolder);
            dialogView = factory.inflate(R.layout.modal_create_folder, activity.modalContainer, false);
            dialogBuilder.setView(dialogView);
            ((TextView) dialogView.findViewById(R.id.createFolderModalText)).setText(activity.getString(R.string.createFolderName));
            // On a source drive the user can pick another destination, so the destination row is
            // shown and seeded with the current folder and the default account.
            if (activity.isSourceDrive) {
                dialogView.findViewById(R.id.destinationDetailsView).setVisibility(View.VISIBLE);

                selectedItem = activity.getCurrentFolder();
                setSelectedPath(selectedItem.path);

                ((TextView) dialogView.findViewById(R.id.selectedAccount)).setText(defaultAccount);
                currentAccount = defaultView;
                currentView = defaultAccount;
                // Clears the previous error message before opening the destination picker, which
                // is given this dialog instance.
                dialogView.findViewById(R.id.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TextView) dialogView.findViewById(R.id.errorMessage)).setText("");
                        SelectDestinationDialog dialog = new SelectDestinationDialog(CreateFolderDialog.this);
                        dialog.showSelectDestinationDialog();
                    }
                });

            } else {
                dialogView.findViewById(R.id.destinationDetailsView).setVisibility(View.GONE);
            }

            final GroupOptionAdapter adapterGroups = new GroupOptionAdapter(activity, groups);

            FileEntry currentFolder = activity.getCurrentFolder();
            // The root "/" becomes "", so the team-root check below passes for it, while a path
            // such as "/Team" contains a slash and fails.
            currentPath = currentFolder.path.equals("/") ? "" : currentFolder.path;
            // Groups are fetched only when the dialog opens at the team root, with defaultView
            // passed as the provider; in any other folder no fetch request is made.
            if (isDropboxTeamRoot(defaultView, currentPath)) {
                //Fetch dropbox groups
                JSONObject jObject = new JSONObject();
                try {
                    jObject.put("action", "getDropboxGroups");
                    jObject.put("accountName", defaultAccount);
                } catch (JSONException ex) {
                    Log.v("FetchDropboxGroups", ex.getMessage());
                    ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(activity.getString(R.string.generic_error));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
                showProgress();
                String url = activity.getString(R.string.dashboard_service_url);
                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jObject, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject jResponse = (JSONObject) response;
                        try {
                            // The service sends success as a string; parseBoolean treats "true" in
                            // any letter case as true and every other value, including null, as
                            // false.
                            if (Boolean.parseBoolean(jResponse.getString("success"))) {

                                // Clearing first keeps the list limited to the groups in this
                                // reply.
                                groups.clear();

                                JSONArray jsonArray = jResponse.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject group = jsonArray.getJSONObject(i);
                                    GroupOption groupOption = new GroupOption();
                                    groupOption.id = group.getString("groupId");
                                    groupOption.label = group.getString("groupName");
                                    groups.add(groupOption);
                                }

                                ((ListView) dialogView.findViewById(R.id.dropboxGroupsListView)).setAdapter(adapterGroups);
                                adapterGroups.notifyDataSetChanged();

                                dialogView.findViewById(R.id.dropboxTeamFolderShareContainer).setVisibility(View.VISIBLE);
                            } else {
                                String error = jResponse.getString("error");
                                // A session-expired error closes the dialog and logs in again with
                                // saved credentials instead of showing the message.
                                if (error.equals(activity.getString(R.string.session_expired_message_from_server))) {
                                    dialog.dismiss();
                                    activity.loginWithSavedCredentials();
                                } else {
                                    ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(error);
                                }
                            }
                        } catch (JSONException ex) {
                            Log.v("FetchDropboxGroups", "Error parsing response: " + jResponse.toString());
                            ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(activity.getString(R.string.generic_error));
                        } catch (Throwable ex) {
                            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                            StringWriter sw = new StringWriter();
                            ex.printStackTrace(new PrintWriter(sw));
                            activity.reportCrash("createFolder\t" + sw.toString());
                        } finally {
                            // Runs on every outcome of the fetch, so the create button is usable
                            // and the spinner is gone whether parsing succeeded or not.
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Tells the user whether the device has no connectivity or the request
                        // failed for another reason.
                        if (!activity.isNetworkAvailable()) {
                            ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
                        } else {
                            ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
                        }
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        hideProgress();
                        // Cancels queued requests whose tag is this listener object.
                        activity.requestQueue.cancelAll(this);
                    }
                });

                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 1, 1f));
                activity.requestQueue.add(jsonRequest);
            }
            // The empty listener only creates the button; its real handler is attached in onShow.
            // AlertDialog dismisses itself through its own button handling, so replacing the
            // button's listener keeps the dialog open when validation fails.
            dialogBuilder.setPositiveButton(R.string.createFolder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog = dialogBuilder.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {

                    // getButton returns the button only once the dialog has been created and
                    // shown, which is why this wiring lives in onShow.
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View view) {

                            // Resolves the destination at click time. Source drives use the picked
                            // item and its accounts; otherwise the values come from the current
                            // folder's id and path, its description as provider and its
                            // sourceDrive as account.
                            if(activity.isSourceDrive) {
                                parentId = selectedItem.id;
                                currentPath = selectedItem.path;
                                provider = currentAccount;
                                accountName = currentView;
                            } else {
                                final FileEntry currentFolder = activity.getCurrentFolder();
                                parentId = currentFolder.id;
                                currentPath = currentFolder.path;
                                provider = currentFolder.description;
                                accountName = currentFolder.sourceDrive;
                            }
                            // Applies the same root normalisation as on open, so for example "/"
                            // becomes "" before the new path is built.
                            currentPath = currentPath.equals("/") ? "" : currentPath;

                            // Disabling the button blocks double submits. It is re-enabled below
                            // when validation fails, or by the response and error listeners after
                            // a request.
                            view.setEnabled(false);

                            boolean validationPassed = true;
                            boolean noGroupSelected = true;

                            final EditText editText = (EditText) dialogView.findViewById(R.id.newFolderName);

                            String newFolderName = editText.getText().toString().trim();

                            // A group must be chosen only at the team root; the loop stops at the
                            // first checked one.
                            if (isDropboxTeamRoot(provider,currentPath)) {
                                for (GroupOption group : groups) {
                                    if (group.checked) {
                                        noGroupSelected = false;
                                        break;
                                    }
                                }
                            }

                            // The name must be non-empty after trimming, and names already in the
                            // listing are rejected except on source drives and gdrive; for example
                            // "  " trims to "" and shows the invalid-filename error. A valid name
                            // still fails when a source drive has an empty provider or account, or
                            // when a team-root folder has no group checked.
                            if (!newFolderName.equals("") && (activity.isSourceDrive || activity.provider.equals("gdrive") || !activity.containsFileName(newFolderName))) {
                                if (activity.isSourceDrive && (provider.equals("") || accountName.equals(""))) {
                                    ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_dest_selected);
                                    validationPassed = false;
                                } else if(isDropboxTeamRoot(provider,currentPath) && noGroupSelected) {
                                    ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_groups_selected);
                                    validationPassed = false;
                                }
                            } else {
                                ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_invalid_filename);
                                validationPassed = false;
                            }

                            if (validationPassed) {
                                activity.hideKeyboard(editText);

                                showProgress();
                                JSONObject jObject = new JSONObject();
                                try {
                                    jObject.put("action", "createFolder");
                                    jObject.put("parentId", parentId);
                                    // For example, currentPath "/Docs" with name "Reports" gives
                                    // "/Docs/Reports", and the root gives "/Reports".
                                    jObject.put("newPath", currentPath + "/" + newFolderName);
                                    jObject.put("accountName", accountName);
                                    jObject.put("provider", provider);
                                } catch (JSONException ex) {
                                    Log.v("CreateFolder", ex.getMessage());
                                    ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(activity.getString(R.string.generic_error));
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                }
                                String url = activity.getString(R.string.filemanager_url);
                                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jObject, new CreateFolderResponseListener(CreateFolderDialog.this), new CreateFolderErrorHandler(CreateFolderDialog.this));

                                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 1, 1f));
                                activity.requestQueue.add(jsonRequest);
                                // Returns while the request is pending, so the button stays
                                // disabled until a listener re-enables it.
                                return;
                            }

                            button.setEnabled(true);
                        }
                    });
                }
            });

            dialog.show();
        } catch (Throwable th) {
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            th.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("showModal-createFolder\t" + sw.toString());
        }
    }

    /**
     * True only when the provider is "dropboxbusiness" and the path holds no slash. For example,
     * ("dropboxbusiness", "") is true and ("dropboxbusiness", "/Team") is false.
     */
    public final boolean isDropboxTeamRoot(String provider, String currentPath) {
        return provider.equals("dropboxbusiness") && (currentPath.indexOf("/") == -1);
    }
}
