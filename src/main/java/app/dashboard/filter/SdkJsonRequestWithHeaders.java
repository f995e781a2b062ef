package app.dashboard.filter;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON request that sends only the "X-Requested-With: android-sdk" header; the activity parameter
 * is not used.
 */
public class SdkJsonRequestWithHeaders extends JsonObjectRequest {

    public SdkJsonRequestWithHeaders(DashboardActivityArrangify activity, int method, String url, JSONObject jsonRequest, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, responseListener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Requested-With", "android-sdk");
        return headers;
    }

}
