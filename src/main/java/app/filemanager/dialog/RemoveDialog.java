/*
 * Confirms and sends a remove of the activity's selection. The item list is fixed in the
 * constructor, and showRemoveModal builds the dialog. Each Remove tap turns the items into
 * parallel JSON arrays, calls doInBackground synchronously to queue a Volley POST, and schedules a
 * RemoveRunInBackgroundTask. Both listeners set responded, then pick dialog messages or toasts by
 * whether the dialog is still showing, since the user may have closed it to continue in the
 * background. dialog, dialogView, responded and backgroundDialog are shared with that timer task.
 */
package app.filemanager.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import app.filemanager.adapter.FileEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

/**
 * Drives the remove request for the current selection: shows a confirmation dialog, queues the
 * request on Volley and handles the reply as both response and error listener; Remove may be
 * tapped again after an error, and each tap sends the request again.
 */
public class RemoveDialog extends AsyncTask
        implements Response.ErrorListener, Response.Listener {

    /**
     * Static, so every new instance overwrites both values for all instances. Both are parsed from
     * string resources in the constructor, and parseInt throws if a value is not numeric.
     */
    public static int volleyTimeout;
    public static int backgroundTimeout;

    public final FileManagerActivity activity;
    public View dialogView;
    public AlertDialog dialog;

    /**
     * In multi-select mode this is the activity's own list object, so later changes to the
     * selection show up here; otherwise it is a new one-element list.
     */
    public final ArrayList<FileEntry> items;

    /**
     * Only ever set to true, by either listener, and never reset. Once any reply has arrived, a
     * later retry gets no background prompt.
     */
    public boolean responded = false;

    /**
     * Bound to the looper of the constructing thread; the timer task posts through it so the
     * prompt is built there rather than on the Timer thread.
     */
    public final Handler handler = new Handler();

    /**
     * Assigned by RemoveRunInBackgroundTask when it shows the continue-in-background prompt.
     */
    public AlertDialog backgroundDialog;

    public RemoveDialog(FileManagerActivity host) {
        this.activity = host;
        if (activity.multiSelectMode) {
            this.items = activity.selectedFiles;
        } else {
            this.items = new ArrayList<>();
            this.items.add(activity.selectedItem);
        }
        // Read on every construction; these values feed the retry policy and the timer delay.
        volleyTimeout = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
        backgroundTimeout = Integer.parseInt(activity.getString(R.string.TIMEOUT_FOR_RUN_IN_BACKGROUND));
    }

    // server response
    @Override
    public void onResponse(Object response) {
        JSONObject responseObject = (JSONObject)response;
        // Set before parsing, so a prompt still pending on the handler sees it and stays hidden.
        responded = true;

        try {
            JSONObject result = responseObject.getJSONObject("result");
            if (Boolean.parseBoolean(result.getString("success"))) {
                // A closed dialog means the user chose to continue in the background, so only a
                // toast is shown; otherwise the view is refreshed, the selection cleared and the
                // dialog closed.
                if (!dialog.isShowing()) {
                    Toast.makeText(activity, activity.getString(R.string.remove_success), Toast.LENGTH_LONG).show();
                } else {
                    FileEntry fileEntry = activity.getCurrentFolder();
                    // A search root is refreshed by rerunning the search with its id, not by
                    // listing a folder.
                    if ("searchRoot".equals(fileEntry.type)) {
                        activity.searchAll(fileEntry.id);
                    } else {
                        activity.loadFileList(fileEntry);
                    }

                    activity.clearSelection();
                    dialog.dismiss();
                }
            } else {
                String error = result.getString("error");
                if (error.equals(activity.getString(R.string.session_expired_message_from_server))) {
                    // Re-login happens only while the dialog is open; with it closed, an expired
                    // session falls through to the failure toast.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        activity.loginWithSavedCredentials();
                        return;
                    }
                }

                if (!dialog.isShowing()) {
                    Toast.makeText(activity, activity.getString(R.string.remove_failure), Toast.LENGTH_LONG).show();
                } else {
                    this.showError(error);
                }
            }
        } catch (JSONException e) {
            // Reached when "result", "success" or "error" is missing; with the dialog closed
            // nothing is shown.
            Log.v("Remove", "Error parsing response: " + responseObject.toString());

            if (dialog.isShowing()) {
                this.showError(activity.getString(R.string.generic_error));
            }

        } catch (Throwable t) {
            // Unexpected failures are reported with the stack trace under the "remove" tag; the
            // finally block still runs.
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter eSW = new StringWriter();
            t.printStackTrace(new PrintWriter(eSW));
            activity.reportCrash("remove\t" + eSW.toString());

        } finally {
            // Runs on every path, including the early return. After a dismiss, isShowing is false,
            // so the button and progress are left alone.
            if (dialog.isShowing()) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                this.hideProgress();
            }

        }

    }

    // request error
    @Override
    public void onErrorResponse(VolleyError error) {
        responded = true;
        // The branches mirror onResponse: a toast when the dialog is closed, otherwise an inline
        // message with Remove enabled for a retry.
        if (!activity.isNetworkAvailable()) {
            if (!dialog.isShowing()) {
                Toast.makeText(activity, activity.getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();
            } else {
                this.showError(activity.getString(R.string.no_internet_available));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        } else if (!dialog.isShowing()) {
            Toast.makeText(activity, activity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        } else {
            this.showError(activity.getString(R.string.generic_error));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }

        // Runs even when the dialog is closed, since dialogView still exists.
        this.hideProgress();
        // Cancels queued requests whose tag is this object.
        activity.requestQueue.cancelAll(this);
    }

    /**
     * True for a dropboxbusiness entry whose only slash is the leading one, e.g. "/Team" but not
     * "/Team/docs"; such entries are addressed by their alternate id (held in parentPath).
     */
    public final boolean isBusinessRoot(FileEntry fileEntry) {
        // Also true for "/" itself, where lastIndexOf gives 0; a path with no slash gives -1 and
        // false.
        return fileEntry.description.equals("dropboxbusiness") && fileEntry.path.lastIndexOf("/") == 0;

    }

    @Override
    public Object doInBackground(Object[] params) {
        String URL_FILE_MANAGER = activity.getString(R.string.filemanager_url);

        // params[0] must be the whole request as a JSON string, and the array must really be a
        // String[] for the cast to pass, as the Remove tap supplies.
        String jsonRequestStr = ((String[])params)[0];
        JSONObject jsonRequest;

        try {
            jsonRequest = new JSONObject(jsonRequestStr);
        } catch (JSONException e) {
            // Called directly from the click listener, so this runs on the UI thread and may touch
            // the dialog's views.
            Log.v("Remove", e.getMessage());
            this.showError(activity.getString(R.string.generic_error));
            return null;
        }

        // POST request
        Request postRequest = new JsonObjectRequest(Request.Method.POST, URL_FILE_MANAGER, jsonRequest, this, this);
        // One retry; with a backoff multiplier of 1.0, Volley doubles the timeout for the retry,
        // so a 10000 ms value gives 10000 ms and then 20000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout, 1, 1.0F));
        // This object is both the success and the error listener, so exactly one of them ends each
        // request once Volley gives up or gets a reply.
        activity.requestQueue.add(postRequest);
        return null;
    }

    @SuppressLint("StringFormatInvalid")
    public void showRemoveModal() {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            alertDialogBuilder.setTitle(R.string.remove);
            this.dialogView = inflater.inflate(R.layout.modal_remove, activity.modalContainer, false);
            alertDialogBuilder.setView(this.dialogView);
            TextView textView = dialogView.findViewById(R.id.removeModalText);
            final ImageButton showDetailsButton = dialogView.findViewById(R.id.showDetailsButton);
            final ImageButton hideDetailsButton = dialogView.findViewById(R.id.hideDetailsButton);
            final LinearLayout selectedFilesList = dialogView.findViewById(R.id.selectedItemsList);
            if (activity.multiSelectMode) {
                // The item count fills the confirmation's format placeholder, e.g. 3 selected
                // files.
                textView.setText(String.format(activity.getString(R.string.delete_files_confirmation),
                        items.size()));
                // enable showing details
                showDetailsButton.setVisibility(View.VISIBLE);

                // One padded TextView per selected item goes into the details list, which the two
                // buttons below show or hide.
                for (FileEntry entry: items) {
                    TextView fileName = new TextView(activity);
                    fileName.setText(entry.displayName);
                    // add padding
                    fileName.setPadding(10, 0, 0, 0);
                    selectedFilesList.addView(fileName);
                }
                showDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // show the list and update view buttons visibility
                        selectedFilesList.setVisibility(View.VISIBLE);
                        // The clicked view is the show button itself, swapped for the hide button.
                        view.setVisibility(View.GONE);
                        hideDetailsButton.setVisibility(View.VISIBLE);
                    }
                });
                hideDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // hide the list and update view buttons visibility
                        selectedFilesList.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                        showDetailsButton.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // A single item's display name fills the format instead of a count, and the
                // details controls are hidden.
                textView.setText(String.format(activity.getString(R.string.delete_single_file_confirmation),
                        items.get(0).displayName));
                showDetailsButton.setVisibility(View.GONE);
                hideDetailsButton.setVisibility(View.GONE);
                selectedFilesList.setVisibility(View.GONE);
            }
            // the real click handling is set on the button in the show listener
            alertDialogBuilder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling also drops the selection, and the dialog closes as usual.
                    activity.clearSelection();
                }
            });
            this.dialog = alertDialogBuilder.create();
            // The button exists only after show, so its listener is set here. Replacing the
            // button's click handler keeps the dialog open while the request runs.
            this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialogInterface) {
                    // The positive button is the Remove button.
                    final Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Disabled until a reply or error re-enables it, so one tap queues one
                            // request.
                            b.setEnabled(false);
                            if (RemoveDialog.this.dialogView.findViewById(R.id.progressBarHolder) != null) {
                                RemoveDialog.this.dialogView.findViewById(R.id.progressBarHolder).setVisibility(View.VISIBLE);
                            }

                            JSONObject jsonRequest = new JSONObject();

                            try {
                                // Five parallel arrays: index i of each describes the same item,
                                // in the order of items.
                                JSONArray fileIds = new JSONArray();
                                JSONArray items = new JSONArray();
                                JSONArray isDirectory = new JSONArray();
                                JSONArray accounts = new JSONArray();
                                JSONArray providers = new JSONArray();
                                if (RemoveDialog.this.activity.multiSelectMode) {
                                    for (FileEntry fileEntry: RemoveDialog.this.items) {
                                        // Business-root entries send parentPath in place of id, as
                                        // isBusinessRoot decides.
                                        fileIds.put(isBusinessRoot(fileEntry)? fileEntry.parentPath : fileEntry.id);
                                        items.put(fileEntry.path);
                                        isDirectory.put(fileEntry.type.equals("dir"));
                                        accounts.put(fileEntry.sourceDrive);
                                        providers.put(fileEntry.description);
                                    }

                                } else {
                                    // Outside multi-select the list holds exactly one entry, the
                                    // selected item.
                                    FileEntry selectedFile = RemoveDialog.this.items.get(0);
                                    fileIds.put(isBusinessRoot(selectedFile)? selectedFile.parentPath : selectedFile.id);
                                    items.put(selectedFile.path);

                                    isDirectory.put(selectedFile.type.equals("dir"));
                                    accounts.put(selectedFile.sourceDrive);
                                    providers.put(selectedFile.description);
                                }

                                jsonRequest.put("action", "remove");
                                jsonRequest.put("fileIds", fileIds);
                                jsonRequest.put("items", items);
                                jsonRequest.put("isDirectory", isDirectory);
                                jsonRequest.put("accounts", accounts);
                                jsonRequest.put("providers", providers);
                            } catch (JSONException e) {
                                // On a build failure the generic message is shown and Remove is
                                // enabled again.
                                Log.v("Remove", e.getMessage());
                                ((TextView)RemoveDialog.this.dialogView.findViewById(R.id.errorMessage)).setText(RemoveDialog.this.activity.getString(R.string.generic_error));
                                RemoveDialog.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            }

                            // Called directly, not execute(): an AsyncTask runs only once, and Remove may be tapped again after an error.
                            doInBackground(new String[]{jsonRequest.toString()});
                            // A new Timer on each tap, so each tap schedules its own prompt.
                            final Timer backgroundTimer = new Timer();
                            // After backgroundTimeout ms without a reply, the user is offered to
                            // continue in the background; the timer's thread then ends.
                            backgroundTimer.schedule(new RemoveRunInBackgroundTask(RemoveDialog.this) {
                                public void run() {
                                    super.run();
                                    // Cancelling after the single run ends the timer's thread.
                                    backgroundTimer.cancel();
                                }
                            }, backgroundTimeout);

                        }
                    });
                }
            });
            // Shown last, so the show listener above is already attached.
            this.dialog.show();
        } catch (Throwable t) {
            // Any failure while building the dialog becomes a crash toast and a report tagged
            // showRemoveModal.
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter eSW = new StringWriter();
            t.printStackTrace(new PrintWriter(eSW));
            activity.reportCrash("showRemoveModal\t" + eSW.toString());

        }

    }

    public void hideProgress() {
        // The progress holder may be absent from the layout, hence the null check.
        if (this.dialogView.findViewById(R.id.progressBarHolder) != null) {
            this.dialogView.findViewById(R.id.progressBarHolder).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Also re-enables Remove so the user can retry after any error shown here.
     */
    public final void showError(String error) {
        TextView errorMessageTextView = dialogView.findViewById(R.id.errorMessage);
        errorMessageTextView.setText(error);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }

}
