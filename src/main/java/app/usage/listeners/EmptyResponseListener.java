package app.usage.listeners;

import c.a.c.q;

import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

public class EmptyResponseListener implements q.b_2 {

    public EmptyResponseListener(UsageDashboardActivity activity) {
    }

    @Override
    public void a(Object response) {

    }
}
