package app.usage.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

public class EmptyErrorListener implements Response.ErrorListener {
    public EmptyErrorListener(UsageDashboardActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
