/*
 * Volley request that posts the given JSON body, parses the reply as a JSONObject and hands it to
 * the given listeners.
 */
package app.dashboard.handlers;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DashboardJsonRequest extends JsonObjectRequest {
    public DashboardJsonRequest(DashboardActivity activity, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * Builds a new map on each call, so X-Requested-With is the only custom header sent with every
     * attempt.
     */
    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> map = new HashMap<>();
        map.put("X-Requested-With", "android-sdk");

        return map;
    }
}
