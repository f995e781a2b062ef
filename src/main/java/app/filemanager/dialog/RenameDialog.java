/*
 * Renames the selected entry by posting a JSON request through the activity's Volley queue. It
 * acts both as the request's success and error listener, and doInBackground is called directly,
 * not through execute(). The outcome is shown in the dialog while it is showing. Once the user has
 * sent the rename to the background and the dialog is closed, the outcome is shown as a toast
 * instead. The responded flag is shared with RenameRunInBackgroundTask, and the timers and
 * handlers read the static timeouts set in the constructor.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import androidx.appcompat.app.AlertDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;

/**
 * Renames the selected entry. RenameClickListener builds the JSON and calls doInBackground, which
 * queues the request, and onResponse(...) or onErrorResponse(...) then handles the outcome.
 */
public class RenameDialog extends AsyncTask implements Response.ErrorListener, Response.Listener
{
    public final FileManagerActivity activity;
    /**
     * Set by both onResponse(...) and onErrorResponse(...). RenameRunInBackgroundTask offers to run
     * in the background only while this is still false.
     */
    public boolean responded = false;
    /**
     * Set by RenameRunInBackgroundTask when it shows the run-in-background prompt.
     */
    public AlertDialog backgroundDialog;
    /**
     * Bound to the looper of the thread that constructs this object, so the timer's prompt runs
     * there.
     */
    public final Handler handler = new Handler();
    /**
     * Taken once from the activity's selection, so changing the selection later does not change
     * the rename target.
     */
    public final FileEntry file;
    /**
     * Null until showRenameDialog runs. Every callback calls isShowing() on it, so the dialog must
     * be shown before a request is sent.
     */
    public AlertDialog dialog;
    public View modalView;

    /**
     * Both timeouts are in milliseconds, static, and overwritten by every new RenameDialog.
     */
    public static int volleyTimeout;
    public static int backgroundTimeout;

    public RenameDialog(FileManagerActivity activity)
    {

        this.activity = activity;
        this.file = activity.selectedItem;

        String name = file.sourceDrive;
        // A resource that is not an integer makes the constructor throw NumberFormatException.
        volleyTimeout = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
        backgroundTimeout = Integer.parseInt(activity.getString(R.string.TIMEOUT_FOR_RUN_IN_BACKGROUND));
    }

    @Override
    public void onResponse(Object jsonResponse)
    {
        JSONObject response = (JSONObject) jsonResponse;
        // Set before parsing, so even a malformed reply stops the background prompt from
        // appearing.
        responded = true;
        JSONObject result;

        try
        {
            result = response.getJSONObject("result");

            if (Boolean.parseBoolean(result.getString("success")))
            {
                // A dialog that is no longer showing means the user chose to run in the
                // background. In that case, the outcome is given only as a toast and the list is
                // not refreshed.
                if (dialog.isShowing())
                {
                    FileEntry currentFolder = activity.getCurrentFolder();
                    // A search view is refreshed by running the search again, and any other folder
                    // is refreshed by reloading its listing.
                    if ("searchRoot".equals(currentFolder.type))
                    {
                        activity.searchAll(currentFolder.id);
                    }
                    else
                    {
                        activity.loadFileList(currentFolder);
                    }

                    dialog.dismiss();
                }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.rename_success), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                String error = result.getString("error");

                // Session expiry leads to a new login only while the dialog is showing. In the
                // background, it is reported as a plain rename failure.
                if (error.equals(activity.getString(R.string.session_expired_message_from_server))
                    && dialog.isShowing())
                {
                    dialog.dismiss();
                    activity.loginWithSavedCredentials();
                }
                else if (dialog.isShowing())
                {
                    showError(error);
                }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.rename_failure), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (JSONException e)
        {
            Log.v("Rename", "Error parsing response: " + response.toString());

            // In the background, a reply that cannot be parsed is only logged.
            if (dialog.isShowing())
            {
                showError(activity.getString(R.string.generic_error));
            }
        }
        catch (Throwable t)
        {
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter out = new StringWriter();
            t.printStackTrace(new PrintWriter(out));

            activity.reportCrash("rename\t" + out.toString());
        }
        finally
        {
            // Button and progress are touched only while the dialog is showing.
            if (dialog.isShowing())
            {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                hideProgress();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // A failure also counts as a response, so no background prompt follows it.
        responded = true;

        // The message depends on connectivity: no network gives "no internet", and anything else
        // gives the generic error.
        if (!activity.isNetworkAvailable())
        {
            if (!dialog.isShowing())
            {
                Toast.makeText(activity, activity.getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();
            }
            else
            {
                showError(activity.getString(R.string.no_internet_available));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }
        else
        {
            if (!dialog.isShowing())
            {
                Toast.makeText(activity, activity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
            else
            {
                showError(activity.getString(R.string.generic_error));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        // Runs in both foreground and background cases, since modalView is still there after a
        // dismiss.
        hideProgress();
        // Cancels any queued requests tagged with this object.
        activity.requestQueue.cancelAll(this);
    }

    /**
     * actionParameters[0] must be the JSON string from RenameClickListener. The method always
     * returns null, and the outcome arrives through onResponse(...) or onErrorResponse(...).
     */
    @Override
    public Object doInBackground(Object[] actionParameters)
    {
        String url = activity.getString(R.string.filemanager_url);
        JSONObject json = null;
        JsonObjectRequest jsonObjectRequest;

        try
        {
            // The caller must pass a String[], because any other array type raises
            // ClassCastException here.
            json = new JSONObject(((String[]) actionParameters)[0]);
        }
        catch (JSONException e)
        {
            Log.v("Rename", e.getMessage());
            // showError also re-enables the positive button, so the user can try again.
            showError(activity.getString(R.string.generic_error));
            return null;
        }

        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, this, this);
        // Volley adds the backoff to the timeout before each retry, so one retry with multiplier
        // 1.0 doubles it. With a timeout of 10000 ms, the first try waits 10000 ms and the retry
        // waits 20000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout, 1, 1.0F));
        activity.requestQueue.add(jsonObjectRequest);

        // Nothing is returned, because the result arrives through the listener methods.
        return null;
    }

    /**
     * Must run before any click or response handling, because it sets modalView and dialog.
     */
    public void showRenameDialog()
    {
        try
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);

            builder.setTitle(R.string.rename);

            modalView = inflater.inflate(R.layout.modal_rename, activity.modalContainer, false);
            builder.setView(modalView);

            TextView modalTextView = (TextView) modalView.findViewById(R.id.renameModalText);
            String enterNameForText = activity.getString(R.string.enter_new_name_for);
            // Bolding starts where the prefix ends, so it covers the space and the display name.
            int startIndex = enterNameForText.length();
            String fullText = activity.getString(R.string.enter_new_name_for) + " " + file.displayName;

            SpannableString spannableString = new SpannableString( fullText );
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            modalTextView.setText(spannableString);

            final EditText editText = (EditText) modalView.findViewById(R.id.newName);
            // The field starts with the current name, so the user only edits it.
            editText.setText(file.displayName);

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Do nothing
                }
            });

            // The empty handler only creates the button. RenameShowListener swaps in the real
            // handler after show(), so a click leaves the dialog open.
            builder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Do nothing
                }
            });

            dialog = builder.create();

            // The button can be wired only once it exists, which is after show().
            dialog.setOnShowListener(new RenameShowListener(this, editText));

            dialog.show();
        }
        catch (Throwable t)
        {
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter out = new StringWriter();
            t.printStackTrace(new PrintWriter(out));

            activity.reportCrash("showRenameModal\t" + out.toString());
        }
    }

    /**
     * Not every layout has a progress holder, so it is hidden only when found. INVISIBLE keeps its
     * space in the layout.
     */
    public void hideProgress()
    {
        if (modalView.findViewById(R.id.progressBarHolder) != null)
        {
            modalView.findViewById(R.id.progressBarHolder).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also re-enables the positive button, so every error path shown this way allows a retry. It
     * needs the dialog to have been shown.
     */
    public final void showError(String message)
    {
        ((TextView) modalView.findViewById(R.id.errorMessage)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }
}
