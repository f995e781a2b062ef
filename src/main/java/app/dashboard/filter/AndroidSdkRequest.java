package app.dashboard.filter;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request that replaces Volley's default headers with only the X-Requested-With marker; the
 * activity argument is not used.
 */
public class AndroidSdkRequest extends JsonObjectRequest {
    public AndroidSdkRequest(DashboardActivityArrangify activity, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built each time, so any headers the parent class would add are dropped.
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("X-Requested-With", "android-sdk");

        return headers;
    }
}
