/*
 * Holds the state of the change-permissions modal for the entry that was selected in the activity
 * when this object was built, and sends the service requests the modal needs. showPermissionsModal
 * inflates the layout, wires the add-user sub-dialog and the sharing-link controls, and passes the
 * positive button to PermissionsShowListener. That listener's ApplyClickListener reads this
 * object's fields directly. getSharingLink and addPermissions each build a JSON body from item,
 * show the progress overlay and queue a Volley POST to the file-manager URL, with replies handled
 * by separate listener classes.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import app.util.CrashReporter;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.SharedUser;
import app.filemanager.adapter.UserIdListAdapter;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionsDialog {

    public final FileManagerActivity activity;
    /**
     * The item's description when set, otherwise the activity's provider; it chooses the
     * sharing-access labels and hides the add-user section for unix.
     */
    public final String provider;
    public final FileEntry item;
    /**
     * Ids typed into the add-user sub-dialog; the list backs userAdapter, so each change needs a
     * matching notifyDataSetChanged, and it is cleared every time the modal is shown.
     */
    public final ArrayList<String> newUserIds = new ArrayList<>();
    public ListView sharedWithList;
    /**
     * Original access of the users the entry is already shared with; ApplyClickListener compares
     * it index by index with currentPermissions, the edited copy.
     */
    public final ArrayList<SharedUser> sharedWith = new ArrayList<>();
    public final ArrayList<SharedUser> currentPermissions = new ArrayList<>();
    public UserIdListAdapter userAdapter;
    public View contentView;
    public FrameLayout progressHolder;
    /**
     * Static and reassigned from a string resource by every constructor; ApplyClickListener reads
     * it without an instance, so a PermissionsDialog must be constructed first or the value is 0.
     */
    public static int timeoutMillis;

    public AlertDialog dialog;

    public PermissionsDialog(FileManagerActivity activity) {
        this.activity = activity;
        // The entry is captured once here, so later selection changes in the activity do not
        // affect this dialog.
        this.item = activity.selectedItem;
        String view = item.description;
        this.provider = view == null ? activity.provider : view;
        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer,
        // which fails construction.
        timeoutMillis = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
    }

    public void showPermissionsModal() {
        try {

            LayoutInflater layoutInflater = activity.getLayoutInflater();
            //  set theme to use for dialog
            AlertDialog.Builder modalBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            modalBuilder.setTitle(R.string.change_permissions);
            contentView = layoutInflater.inflate(R.layout.modal_permissions, activity.modalContainer, false);
            modalBuilder.setView(contentView);

            // list of users already shared with
            sharedWithList = (ListView) contentView.findViewById(R.id.sharedWithListView);

            progressHolder = (FrameLayout) contentView.findViewById(R.id.progressBarHolder);
            // Hidden until a request is sent; showProgress and hideProgress toggle it.
            progressHolder.setVisibility(View.GONE);

            // listbox to add emails or user ids
            ListView userIds = (ListView) contentView.findViewById(R.id.addUserListView);
            // Reset so that ids from an earlier showing are not sent again; the adapter wraps this
            // same list.
            newUserIds.clear();
            userAdapter = new UserIdListAdapter(activity, newUserIds);
            userIds.setAdapter(userAdapter);

            final Button addUserButton = (Button) contentView.findViewById(R.id.addUserButton);
            final CheckBox signInRequiredBox = (CheckBox) contentView.findViewById((R.id.signInRequired));
            final CheckBox sendInvitationBox = (CheckBox) contentView.findViewById((R.id.sendInvitation));
            final EditText messageField = (EditText) contentView.findViewById(R.id.message);
            final CheckBox addUserReadBox = (CheckBox) contentView.findViewById((R.id.addUserRead));
            final CheckBox addUserWriteBox = (CheckBox) contentView.findViewById((R.id.addUserWrite));

            addUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder enterUserIdBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View enterView = inflater.inflate(R.layout.modal_enter_userid, activity.modalContainer, false);
                    enterView.findViewById(R.id.errorMessage).setVisibility(View.GONE);
                    enterUserIdBuilder.setView(enterView);
                    final EditText userIdField = (EditText) enterView.findViewById(R.id.id);
                    enterUserIdBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // cancel
                        }
                    });
                    enterUserIdBuilder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String userId = userIdField.getText().toString().trim();
                            // Blank input only shows the error text and adds nothing; non-blank
                            // ids are appended without a duplicate check, so the same id can
                            // appear twice.
                            if (userId.equals("")) {
                                ((TextView) enterView.findViewById(R.id.errorMessage)).setText(activity.getString(R.string.user_id_cannot_be_blank));
                                enterView.findViewById(R.id.errorMessage).setVisibility(View.VISIBLE);
                            } else {
                                newUserIds.add(userId);
                                // refresh listview
                                userAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    AlertDialog enterUserId = enterUserIdBuilder.create();
                    enterUserId.show();
                }
            });

            // A no-op to avoid the builder's automatic dismissal; PermissionsShowListener installs
            // the real handler once the dialog is shown.
            modalBuilder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //do nothing
                }
            });

            modalBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            dialog= modalBuilder.create();


            // get share with link
            final Button getSharingLinkBtn = (Button) contentView.findViewById(R.id.getSharingLink);
            final EditText sharingLinkField = (EditText) contentView.findViewById(R.id.sharingLink);
            final AppCompatSpinner accessSpinner = (AppCompatSpinner) contentView.findViewById(R.id.sharingLinkAccess);
            String[] items;
            // OneDrive has its own access labels; every other provider uses the general list.
            if (provider.equals("onedrive")) {
                items = activity.getResources().getStringArray(R.array.sharing_link_access_onedrive);
            } else {
                items = activity.getResources().getStringArray(R.array.sharing_link_access_general);
            }
            ArrayAdapter<CharSequence> sharingAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, items);
            accessSpinner.setAdapter(sharingAdapter);
            getSharingLinkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected label is lower-cased before it is sent as the access value.
                    getSharingLink(sharingLinkField, accessSpinner.getSelectedItem().toString().toLowerCase());
                }
            });

            // The add-user section is hidden for the unix provider.
            if (provider.equals("unix")) {
                contentView.findViewById(R.id.addUserContainer).setVisibility(View.GONE);
            }
            // apply and close manually when apply button clicked
            dialog.setOnShowListener(new PermissionsShowListener(this, addUserReadBox, addUserWriteBox, signInRequiredBox, sendInvitationBox, messageField));
            dialog.show();

        } catch (Throwable error) {
            StringWriter stackTrace = CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            CrashReporter.writeException(stackTrace, error);
            CrashReporter.sendReport(stackTrace, CrashReporter.reportPrefix("showPermissionsModal\t"), activity);
        }
    }

    public void showProgress() {
        // progressHolder is null until showPermissionsModal has inflated the layout, so calls made
        // before that do nothing.
        if (progressHolder!=null) {
            progressHolder.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressHolder!=null) {
            progressHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the service for a link to item with the given access, sending the current folder's id
     * as parentId; both reply listeners receive sharingLinkField.
     */
    private void getSharingLink(EditText sharingLinkField, String access) {
        JSONObject request = new JSONObject();
        FileEntry parent = activity.getCurrentFolder();
        try {
            request.put("action", "getSharingLink");
            request.put("path", item.path);
            request.put("fileId", item.id);
            request.put("parentId", parent.id);
            request.put("access", access);
            request.put("accountName", item.sourceDrive);
            request.put("view", item.description);
        } catch (JSONException e) {
            // A failed put logs the message and shows the generic error text.
            Log.v("Permissions", e.getMessage());
            ((TextView)contentView.findViewById(R.id.errorMessage)).setText(activity.getString(R.string.generic_error));
        }

        showProgress();
        String url = activity.getString(R.string.filemanager_url);
        Response.Listener listener = new SharingLinkResponseListener(this, sharingLinkField);
        Response.ErrorListener errorListener = new SharingLinkErrorListener(this, sharingLinkField);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, request, listener, errorListener);
        // One retry; Volley's backoff multiplier of 1 doubles the timeout for the retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 1, 1));
        activity.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Called by ApplyClickListener with readOnly or edit; it grants that one access level to every
     * id in newUserIds in a single request, together with the sign-in, invitation and message
     * choices.
     */
    void addPermissions(String permissions, boolean signInRequired, boolean sendInvitation, String message) {
        JSONObject request = new JSONObject();
        try {
            request.put("action", "addPermissions");
            request.put("path", item.path);
            request.put("fileId", item.id);
            request.put("isDirectory", item.type.equals("dir"));
            if (item.extension!=null) {
                request.put("sharedFolderId", item.extension);
            }
            JSONArray userIds = new JSONArray();
            // Copies the ids into the JSON array in the order they were added.
            for (String userId : newUserIds) {
                userIds.put(userId);
            }
            request.put("userIds", userIds);
            request.put("permissions", permissions);
            request.put("signInRequired", signInRequired);
            request.put("sendInvitation", sendInvitation);
            request.put("message", message);
            request.put("accountName", item.sourceDrive);
            request.put("view", item.description);
        } catch (JSONException e) {
            Log.v("Permissions", e.getMessage());
            ((TextView)contentView.findViewById(R.id.errorMessage)).setText(activity.getString(R.string.generic_error));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }

        showProgress();
        String url = activity.getString(R.string.filemanager_url);
        Response.Listener listener = new AddPermissionsResponseListener(this);
        Response.ErrorListener errorListener = new PermissionsErrorListener(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, request, listener, errorListener);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 1, 1));
        activity.requestQueue.add(jsonObjectRequest);
    }
}
