package app.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionManager implements c.a.a.a.e_2,
                                            c.a.a.a.h,
                                            c.a.a.a.j,
                                            c.a.a.a.b_2 {

    public final Activity activity;
    public final String username;
    public c.a.a.a.c_2 billingClient;
    public final c.a.c.p requestQueue;

    public Boolean subscribed = Boolean.FALSE;

    public SubscriptionManager(final Activity activity,
                               final String username,
                               final String role) {
        this.activity = activity;
        this.username = username;
        requestQueue = b.v.g.c(activity);
    }

    /**
     * This code snippet sets up the billing client
     * Call this method to initialize and set-up
     * the billing client with the Play Store
     */
    public void connect() {
        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        billingClient = new c.a.a.a.d_2(null, activity, this);
        billingClient.e(this);
    }

    @Override
    public void e() {
        // Will execute in some cases when a connection to the Play Store gets
        // lost. Connect again.
        billingClient.e(this);
    }

    @Override
    public void b(@NonNull final c.a.a.a.g billingResult) {
    // Let us check the status of this operation.
    // A response code of 0 means the operation was successful
        if (billingResult.a != 0) {
            String logTag = activity.getString(R.string.log_tag_billing);
            Log.v(logTag,
                    new StringBuilder("Error occurred:").append(billingResult.b).toString());
        }
    }

    @Override
    public void a(@NonNull final c.a.a.a.g billingResult,
                  @Nullable final List<Purchase> list) {
        // The response code is OK
        if ((billingResult.a == 0)
                && (list != null)) {
            for (final Purchase p : list) {
                if (!p.c.optBoolean("acknowledged", true)) {
                    final String purchaseToken = p.b();
                    if (purchaseToken == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    final c.a.a.a.a_2 acknowledgePurchaseParams = new c.a.a.a.a_2();
                    acknowledgePurchaseParams.a = purchaseToken;
                    // Acknowledge the purchase with the Play Store.
                    billingClient.a(acknowledgePurchaseParams, this);
                    validatePurchase(p);
                }
            }
        }
    }

    /**
     * This method is invoked when the operation has finished. If the operation was successful
     * then you can proceed with the next method.
     *
     * @param billingResult The response code returned.
     */
    @Override
    public void c(@NonNull final c.a.a.a.g billingResult) {
        if (billingResult.a == 0) {
            // Play Store is available to use
            // This section contains list of SKU IDs, each SKU ID represents an item to be purchased.
            final List<String> skuIds = new ArrayList<>();
            skuIds.add("com.arrangify.topaz");
            skuIds.add("com.arrangify.topaz2");
            skuIds.add("com.arrangify.topaz3");
            final ArrayList<String> skuList = new ArrayList<>(skuIds);
            final c.a.a.a.i params = new c.a.a.a.i();
            params.a = "subs";
            params.b = skuList;
            for (final Purchase p : billingClient.c("subs").a) {
                int purchaseState = p.a();
                if ((purchaseState == 1)
                        || (purchaseState == 2)) {
                    validatePurchase(p);
                    subscribed = Boolean.TRUE;
                }
            }
            billingClient.d(params,this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void d(@NonNull final c.a.a.a.g billingResult,
                  @Nullable final List<SkuDetails> list) {
        if ((billingResult.a == 0)
                && list != null
                && !subscribed) {
            // Offer the subscription plans in a dialog.
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            b.b.c.g.a_2 alertBuilder =
                    new b.b.c.g.a_2(activity, R.style.CustomAlertDialogLight);
            alertBuilder.e(R.string.subscribe);
            View titleView = layoutInflater.inflate(R.layout.modal_subscription, null);
            TextView monthlyPlanView = titleView.findViewById(R.id.monthlySubscription);
            monthlyPlanView.setText(R.string.monthly_subscription_plan);
            TextView semiAnnualPlanView = titleView.findViewById(R.id.semiAnnualSubscription);
            semiAnnualPlanView.setText(R.string.semiannual_subscription_plan);
            TextView annualPlanView = titleView.findViewById(R.id.annualSubscription);
            annualPlanView.setText(R.string.annual_subscription_plan);
            alertBuilder.a.q = titleView;
            TextView arrangifyBenefitsView = titleView.findViewById(R.id.arrangifyBenefits);
            arrangifyBenefitsView.setText(R.string.arrangify_benefits);
            Button monthlySubscriptionButton = titleView.findViewById(R.id.monthlySubscription);
            monthlySubscriptionButton.setOnClickListener(
                    new MonthlyPlanClickListener(this, monthlySubscriptionButton, list));
            Button semiAnnualSubscriptionButton = titleView.findViewById(R.id.semiAnnualSubscription);
            semiAnnualSubscriptionButton.setOnClickListener(
                    new SemiAnnualPlanClickListener(this, semiAnnualSubscriptionButton, list));
            Button annualSubscriptionButton = titleView.findViewById(R.id.annualSubscription);
            annualSubscriptionButton.setOnClickListener(
                    new AnnualPlanClickListener(this, annualSubscriptionButton, list));
            alertBuilder.a().show();
        }
    }

    public final void validatePurchase(final Purchase purchase) {
        final String validationUrl
                = activity.getString(R.string.validate_arrangify_subscription_url);
        final JSONObject payload = new JSONObject();
        try {
            payload.put("purchaseToken", purchase.b());
            payload.put("username", username);
        } catch (JSONException e) {
            String logTag = activity.getString(R.string.log_tag_billing);
            StringBuilder sbError = new StringBuilder("Error occurred:");
            android.util.Log.v(logTag,
                    sbError.append(e.getMessage()).toString());
        }
        c.a.c.o validateRequest = new c.a.c.w.g(
                1, validationUrl, payload,
                new c.a.c.q.b_2() {
                    @Override
                    public void a(@NonNull final Object response) {
                        final JSONObject result = (JSONObject) response;
                        try {
                            boolean loginSucceeded = false;
                            try {
                                final JSONObject loginResult = (JSONObject) result.get("result");
                                final String loginSuccess = loginResult.getString("success");
                                loginSucceeded = Boolean.parseBoolean(loginSuccess);
                            } catch (JSONException e) {
                                final String logTag
                                        = activity.getString(R.string.log_tag_billing);
                                final StringBuilder error
                                        = new StringBuilder("Error occurred:");
                                android.util.Log.v(logTag, error.append(e.getMessage()).toString());
                            }
                            if (loginSucceeded) {
                                final Intent intent
                                        = new Intent(activity, DashboardActivityArrangify.class);
                                intent.putExtra("username", username);
                                intent.putExtra("role", "titanium");
                                activity.startActivity(intent);
                            } else {
                                final String logTag
                                        = activity.getString(R.string.log_tag_billing);
                                final StringBuilder error
                                        = new StringBuilder("Error occurred:");
                                android.util.Log.v(logTag, error.append(result.get("result")).toString());
                            }
                        } catch (Throwable t) {
                            final StringWriter sw = new StringWriter();
                            t.printStackTrace(new PrintWriter(sw));
                            final String stackTrace = sw.toString();
                            // Report the failure to the crash report endpoint
                            String appVersion = "";
                            try {
                                final PackageManager manager = activity.getPackageManager();
                                final PackageInfo info = manager.getPackageInfo(
                                        activity.getPackageName(), 0);
                                appVersion = info.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                // swallow
                            }
                            JSONObject payload = new JSONObject();
                            String url = activity.getString(R.string.crash_report_url);
                            try {
                                payload.put("deviceType", "android");
                                payload.put("appVersion", appVersion);
                                payload.put("stackTrace", "subscription\t" + stackTrace);
                            } catch (JSONException e) {
                                // swallow
                            }
                            c.a.c.o crashReport
                                    = new c.a.c.w.g(1,
                                    url, payload,
                                    new ValidationSuccessListener(SubscriptionManager.this),
                                    new ValidationErrorListener(SubscriptionManager.this));
                            crashReport.m = new c.a.c.f_2(60 * 1000,
                                    1,
                                    1.0F);
                            requestQueue.a(crashReport);
                        }
                    }
                },
                new c.a.c.q.a_2() {
                    @Override
                    public void b(c.a.c.u error) {
                        final String logTag = activity.getString(R.string.log_tag_billing);
                        StringBuilder sbError = new StringBuilder("Error occurred:");
                        android.util.Log.v(logTag, sbError.append(error.getMessage()).toString());
                    } });
        validateRequest.m = new c.a.c.f_2(60 * 1000,
                1,
                1.0F);
        requestQueue.a(validateRequest);
    }
}
