package app.billing;

import c.a.c.q;
import c.a.c.u;

public class ValidationErrorListener implements q.a_2 {

    public ValidationErrorListener(SubscriptionManager manager) {

    }

    @Override
    public void b(u error) {

    }
}
