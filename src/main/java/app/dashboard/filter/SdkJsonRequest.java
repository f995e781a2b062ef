package app.dashboard.filter;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON request that replaces the default headers with just the "X-Requested-With: android-sdk"
 * marker; the activity argument is accepted but not stored.
 */
public class SdkJsonRequest extends JsonObjectRequest {

    public SdkJsonRequest(DashboardActivityArrangify activity, int method, String url, JSONObject jsonRequest, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, responseListener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Requested-With", "android-sdk");
        return headers;
    }

}
