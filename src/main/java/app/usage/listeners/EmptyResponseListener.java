package app.usage.listeners;

import com.android.volley.Response;

import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

public class EmptyResponseListener implements Response.Listener {

    public EmptyResponseListener(UsageDashboardActivity activity) {
    }

    @Override
    public void onResponse(Object response) {

    }
}
