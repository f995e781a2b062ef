/*
 * Fetches the user's notifications with a Volley POST and loads them into the list and adapter
 * held by the activity. The constructor keeps references to those two objects, so clearing or
 * filling notifications here changes what the activity's notification view displays.
 * loadNotifications shows the adapter's spinner and queues the request, and both the response and
 * the error callback hide it again. Each notification records an operation, a failure count and
 * either per-file errors or a single message.
 */
package app.filemanager.tasks;

import android.view.MenuItem;
import android.view.View;

import app.filemanager.adapter.NotificationAdapter;
import app.filemanager.adapter.NotificationItem;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public class NotificationsController {
    public final FileManagerActivity activity;
    public final ArrayList<NotificationItem> notifications;
    public final NotificationAdapter adapter;
    /**
     * Static, so every controller shares one value, and each construction rereads it from the
     * DEFAULT_VOLLEY_TIMEOUT string resource, which must hold an integer or parseInt throws.
     */
    public static int timeout;

    public NotificationsController(FileManagerActivity activity) {
        this.activity = activity;
        this.notifications = activity.notifications;
        this.adapter = activity.notificationAdapter;
        timeout = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
    }

    public void loadNotifications() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("action", "getNotifications");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter.showProgress();
        String url = activity.getString(R.string.notifications_url);

        Request request = new JsonObjectRequest(Request.Method.POST, url, payload, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject jsonResp = (JSONObject) response;
                try {
                    JSONObject result = jsonResp.getJSONObject("result");
                    // A reply whose success string is not "true" leaves the current list and views
                    // unchanged.
                    if (Boolean.parseBoolean(result.getString("success"))) {
                        JSONArray jsonArray = result.getJSONArray("data");
                        // The list is cleared only after data has been read, so a reply without
                        // data keeps the old list.
                        notifications.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            NotificationItem item = new NotificationItem();
                            item.id = entry.getString("notificationId");
                            item.title = entry.getString("operation");
                            item.count = entry.getInt("numberOfFailures");
                            if (entry.has("failedFileDetails")) {
                                JSONArray fileDetails = entry.getJSONArray("failedFileDetails");
                                // LinkedHashMap keeps file errors in server order; a repeated file
                                // name keeps its first position but takes the last message.
                                HashMap<String, String> details = new LinkedHashMap<>();
                                for (int j = 0; j < fileDetails.length(); j++) {
                                    JSONObject fileDetail = fileDetails.getJSONObject(j);
                                    details.put(fileDetail.getString("fileName"), fileDetail.getString("errorMessage"));
                                }
                                item.details = details;
                            } else if (entry.has("notificationMessage")) {
                                item.errorMessage = entry.getString("notificationMessage");
                            }
                            notifications.add(item);
                        }
                        adapter.notifyDataSetChanged();

                        if (notifications.size() == 0) {
                            activity.findViewById(R.id.clearAllNotifications).setVisibility(View.GONE);
                            activity.findViewById(R.id.noNotifications).setVisibility(View.VISIBLE);
                            activity.updateNotificationIcon();
                        }
                        else {
                            activity.findViewById(R.id.clearAllNotifications).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.noNotifications).setVisibility(View.GONE);
                            // The menu item can be null; the active icon is then not set, but the
                            // list and views still update.
                            MenuItem menuItem = activity.notificationsMenuItem;
                            if(menuItem != null) {
                                menuItem.setIcon(R.drawable.ic_notifications_active_24dp);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The list may already be cleared and partly refilled; the list view must know.
                    adapter.notifyDataSetChanged();
                }
                finally {
                    adapter.hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.requestQueue.cancelAll(this);
                adapter.hideProgress();
            }
        });

        // One retry is allowed; on a retry Volley adds timeout times the 1.0 multiplier, so a 5000
        // ms first attempt is retried once with 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0F));
        activity.requestQueue.add(request);
    }
}
