package app.filemanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.filemanager.tasks.ClearNotificationsErrorListener;
import app.filemanager.tasks.NotificationDeleteListener;
import app.filemanager.tasks.NotificationsController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the notifications panel: the operation with its failure count, the per-file errors or
 * the single message, and a button that clears that notification on the server.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationItem> {
    public final FileManagerActivity activity;

    public NotificationAdapter(FileManagerActivity activity, ArrayList<NotificationItem> notifications) {
        // Resource id 0 is never used because getView inflates its own row layout.
        super(activity, 0, notifications);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NotificationItem item = getItem(position);
        // A recycled row is reused as is. Every field below is set again, so nothing from its
        // previous item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.notification_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.notificationTitle)).setText(item.title + " (" + item.count + ")");

        // Per-file details win over errorMessage. If both are null the details text is empty.
        StringBuilder details = new StringBuilder();
        if (item.details != null) {
            for (Map.Entry<String, String> failure : item.details.entrySet()) {
                // One "file: error" line per failure, e.g. "a.txt: denied". HashMap gives no fixed
                // order, and the last newline is trimmed off below.
                details.append(failure.getKey()).append(": ").append(failure.getValue()).append("\n");
            }
        } else if (item.errorMessage != null) {
            details.append(item.errorMessage);
        }
        ((TextView) convertView.findViewById(R.id.notificationDetails)).setText(details.toString().trim());

        ((ImageButton) convertView.findViewById(R.id.deleteNotification)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hostActivity must be a FileManagerActivity or this cast throws
                // ClassCastException. A new controller is built for every tap.
                NotificationsController controller = new NotificationsController((FileManagerActivity) activity.hostActivity);
                JSONObject params = new JSONObject();
                try {
                    params.put("action", "clear");
                    params.put("notificationId", item.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The controller's own adapter shows progress, not this one.
                controller.adapter.showProgress();
                String url = activity.getString(R.string.notifications_url);
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                        new NotificationDeleteListener(controller, item), new ClearNotificationsErrorListener(controller));
                // One retry with a backoff multiplier of 1.0, so the retry keeps the same timeout.
                request.setRetryPolicy(new DefaultRetryPolicy(NotificationsController.timeout, 1, 1.0F));
                // The item is handed to the delete listener so the reply can be matched to this
                // row.
                activity.requestQueue.add(request);
            }
        });
        return convertView;
    }

    /**
     * Delegates to the activity so callers holding only the adapter can drive the activity's
     * indicator.
     */
    public void showProgress() {
        activity.showProgress();
    }

    public void hideProgress() {
        activity.hideProgress();
    }
}
