package app.filemanager.modal;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose result is the raw response body as bytes.
 */
public class ByteArrayRequest extends Request<byte[]> {
    public final Map<String, String> headers;
    public final Response.Listener<byte[]> listener;

    @Override
    public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Passes through the body without parsing. Cache entry details come from HttpHeaderParser.
        return Response.success(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(byte[] response) {
        this.listener.onResponse(response);
    }

    /**
     * Without headers of its own the request sends none beyond Volley's (the session cookie comes from the cookie handler).
     */
    public ByteArrayRequest(int requestMethod, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> headers) {
        super(requestMethod, url, errorListener);
        this.listener = listener;
        this.headers = headers != null ? headers : new HashMap<String, String>();
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.headers;
    }

}
