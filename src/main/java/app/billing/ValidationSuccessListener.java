package app.billing;

import c.a.c.q;

import org.json.JSONObject;

public class ValidationSuccessListener implements q.b_2 {

    public ValidationSuccessListener(SubscriptionManager manager) {

    }

    @Override
    public void a(Object response) {
        JSONObject result = (JSONObject) response;
    }
}
