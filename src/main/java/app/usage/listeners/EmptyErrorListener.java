package app.usage.listeners;

import c.a.c.q;
import c.a.c.u;

import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

public class EmptyErrorListener implements q.a_2 {
    public EmptyErrorListener(UsageDashboardActivity activity) {
    }

    @Override
    public void b(u error) {

    }
}
