package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import app.util.CrashReporter;

/**
 * Modal that copies one or several selected items to a destination chosen by the user. It is the
 * move modal (same layout, destination picker, same-path check and reply handling) with the
 * action "copy".
 */
public class CopyDialog extends MoveDialog {

    public CopyDialog(FileManagerActivity act) {
        super(act);
    }

    public void showCopyModal() {
        try {
            LayoutInflater li = activity.getLayoutInflater();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            dialogBuilder.setTitle(R.string.copy);

            dialogView = li.inflate(R.layout.modal_move, activity.modalContainer, false);

            dialogBuilder.setView(dialogView);

            final TextView selectedItemName = (TextView) dialogView.findViewById(R.id.selectedItemName);
            final ImageButton showDetailsButton = (ImageButton) dialogView.findViewById(R.id.showDetailsButton);
            final ImageButton hideDetailsButton = (ImageButton) dialogView.findViewById(R.id.hideDetailsButton);
            final LinearLayout selectedItemsList = (LinearLayout) dialogView.findViewById(R.id.selectedItemsList);

            // As in the move modal: a count plus a collapsible list in multi-select mode, the
            // single name otherwise.
            if (activity.multiSelectMode) {
                selectedItemName.setText(String.format(activity.getString(R.string.selected_items), Integer.valueOf(items.size())));
                for (FileEntry item : items) {
                    TextView text = new TextView(activity);
                    text.setText(item.displayName);
                    text.setPadding(10, 0, 0, 0);
                    selectedItemsList.addView(text);
                }

                showDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItemsList.setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);
                        hideDetailsButton.setVisibility(View.VISIBLE);
                    }
                });

                hideDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItemsList.setVisibility(View.GONE);
                        v.setVisibility(View.GONE);
                        showDetailsButton.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                selectedItemName.setText(items.get(0).displayName);
                showDetailsButton.setVisibility(View.GONE);
                hideDetailsButton.setVisibility(View.GONE);
                selectedItemsList.setVisibility(View.GONE);
            }

            selectedItem = activity.getCurrentFolder();
            ((TextView) dialogView.findViewById(R.id.selectedPath)).setText(selectedItem.path);
            ((TextView) dialogView.findViewById(R.id.selectedAccount)).setText(defaultAccount);

            // Crossed as in the move modal: currentAccount holds the provider, currentView the
            // account name.
            currentAccount = defaultView;
            currentView = defaultAccount;

            dialogView.findViewById(R.id.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) dialogView.findViewById(R.id.errorMessage)).setText("");
                    new SelectDestinationDialog(CopyDialog.this).showSelectDestinationDialog();
                }
            });

            // Blank so a click does not dismiss the dialog; the show listener below attaches the
            // real handler.
            dialogBuilder.setPositiveButton(R.string.copy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            final AlertDialog dialog = dialogBuilder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendCopyRequest(dialog, button);
                        }
                    });
                }
            });
            dialog.show();
        } catch (Throwable t) {
            StringWriter sw = CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            CrashReporter.writeException(sw, t);
            CrashReporter.sendReport(sw, CrashReporter.reportPrefix("showModal-copy\t"), activity);
        }
    }

    /**
     * Posts a "copy" request with the same fields as the move request; the reply is handled by
     * the move listeners.
     */
    void sendCopyRequest(AlertDialog dialog, Button button) {
        button.setEnabled(false);

        if (isCurrentFolderSelected()) {
            ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_cannot_move_same_path);
            button.setEnabled(true);
            return;
        }

        showProgress();
        JSONObject params = new JSONObject();
        try {
            JSONArray fileIds = new JSONArray();
            JSONArray path = new JSONArray();
            JSONArray fileSize = new JSONArray();
            JSONArray isDirectory = new JSONArray();
            JSONArray accounts = new JSONArray();
            JSONArray providers = new JSONArray();

            // items holds the selection in multi-select mode and the selected item otherwise.
            for (FileEntry item : items) {
                fileIds.put(item.id);
                path.put(item.path);
                fileSize.put(item.parentId);
                isDirectory.put(item.type.equals("dir"));
                accounts.put(item.sourceDrive);
                providers.put(item.description);
            }

            params.put("action", "copy");
            params.put("fileIds", fileIds);
            params.put("items", path);
            params.put("itemSizes", fileSize);
            params.put("isDirectory", isDirectory);
            params.put("parentId", activity.isSourceDrive ? "" : items.get(0).owner);
            params.put("newPath", selectedItem.path);
            params.put("destinationFolderId", selectedItem.id);
            params.put("destinationProvider", currentAccount);
            params.put("destinationAccount", currentView);
            params.put("accounts", accounts);
            params.put("providers", providers);
        } catch (JSONException e) {
            Log.v("Copy", e.getMessage());
            ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(activity.getString(R.string.generic_error));
            button.setEnabled(true);
        }

        String url = activity.getString(R.string.filemanager_url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new MoveResponseListener(this, dialog), new MoveErrorListener(this, dialog));
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        activity.requestQueue.add(request);
    }
}
