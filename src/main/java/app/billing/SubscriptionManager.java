/*
 * Connects to Google Play Billing, checks the subscriptions the account already owns, and offers
 * three plans in a dialog when none is owned. It also acknowledges new purchases and validates
 * them with a server before opening the dashboard. connect must be called first, because it
 * creates billingClient, which every callback and the plan listeners use. A successful setup runs
 * a synchronous query for owned subscriptions and then an asynchronous SKU details request.
 * Purchases acknowledged in onPurchasesUpdated are posted with the username through Volley, and a
 * successful reply starts DashboardActivityArrangify with role "titanium".
 */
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

public class SubscriptionManager implements com.android.billingclient.api.BillingClientStateListener,
                                            com.android.billingclient.api.PurchasesUpdatedListener,
                                            com.android.billingclient.api.SkuDetailsResponseListener,
                                            com.android.billingclient.api.AcknowledgePurchaseResponseListener {

    /**
     * This activity serves as the billing context, hosts the dialog, supplies strings and package
     * info, and starts the dashboard; connect rejects null.
     */
    public final Activity activity;
    public final String username;
    /**
     * Stays null until connect runs; the plan click listeners read it directly.
     */
    public com.android.billingclient.api.BillingClient billingClient;
    /**
     * Each manager gets its own queue, which carries both the validation requests and the
     * crash-report requests.
     */
    public final com.android.volley.RequestQueue requestQueue;

    /**
     * Set true only in onBillingSetupFinished, when an owned subscription is purchased or pending;
     * once true, onSkuDetailsResponse shows no dialog.
     */
    public Boolean subscribed = Boolean.FALSE;

    public SubscriptionManager(final Activity activity,
                               final String username,
                               final String role) {
        this.activity = activity;
        this.username = username;
        // The queue is built at construction, so purchases can be validated as soon as billing
        // setup reports them.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(activity);
    }

    /**
     * This code snippet sets up the billing client
     * Call this method to initialize and set-up
     * the billing client with the Play Store
     */
    public void connect() {
        // Checked here because the billing builder needs a Context, and the later dialog and
        // intents also depend on this activity.
        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // Registers this object as the purchases listener, so every purchase result arrives in
        // onPurchasesUpdated. The library requires enablePendingPurchases before build.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // The connection is asynchronous; the outcome arrives in onBillingSetupFinished or
        // onBillingServiceDisconnected.
        billingClient.startConnection(this);
    }

    /**
     * Retrying reuses the same client and listener, so each later successful setup repeats the
     * owned-purchase query and the SKU lookup.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Will execute in some cases when a connection to the Play Store gets
        // lost. Connect again.
        billingClient.startConnection(this);
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull final com.android.billingclient.api.BillingResult billingResult) {
    // Let us check the status of this operation.
    // A response code of 0 means the operation was successful
        if (billingResult.getResponseCode() != 0) {
            // Only a failure is logged here; validatePurchase has already been called for the
            // purchase without waiting for this result.
            String logTag = activity.getString(R.string.log_tag_billing);
            Log.v(logTag,
                    new StringBuilder("Error occurred:").append(billingResult.getDebugMessage()).toString());
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull final com.android.billingclient.api.BillingResult billingResult,
                  @Nullable final List<Purchase> list) {
        // The response code is OK
        if ((billingResult.getResponseCode() == 0)
                && (list != null)) {
            // This loop is reached only with response code 0 and a non-null list, so canceled or
            // failed purchases are ignored. Acknowledged purchases are skipped, so repeated
            // notifications do not validate them again.
            for (final Purchase p : list) {
                if (!p.isAcknowledged()) {
                    final String purchaseToken = p.getPurchaseToken();
                    // Throwing here also abandons any remaining purchases in the list.
                    if (purchaseToken == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    final com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken).build();
                    // Acknowledge the purchase with the Play Store.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                    // Validation is sent right away, alongside the acknowledgement, instead of
                    // after onAcknowledgePurchaseResponse reports success.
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
    public void onBillingSetupFinished(@NonNull final com.android.billingclient.api.BillingResult billingResult) {
        // On any result other than 0 (OK), nothing more happens: no purchase check, no dialog and
        // no retry.
        if (billingResult.getResponseCode() == 0) {
            // Play Store is available to use
            // This section contains list of SKU IDs, each SKU ID represents an item to be purchased.
            final List<String> skuIds = new ArrayList<>();
            // The plan listeners read entries 0, 1 and 2 of the returned details list, so this
            // request must return three subscription entries.
            skuIds.add("com.arrangify.topaz");
            skuIds.add("com.arrangify.topaz2");
            skuIds.add("com.arrangify.topaz3");
            final ArrayList<String> skuList = new ArrayList<>(skuIds);
            final com.android.billingclient.api.SkuDetailsParams params = com.android.billingclient.api.SkuDetailsParams.newBuilder()
                    .setType("subs")
                    .setSkusList(skuList).build();
            // queryPurchases returns without a callback, so subscribed is set before
            // querySkuDetailsAsync is even issued and therefore before the dialog check.
            for (final Purchase p : billingClient.queryPurchases("subs").getPurchasesList()) {
                int purchaseState = p.getPurchaseState();
                // State 1 is PURCHASED and state 2 is PENDING; both count as subscribed, and each
                // such purchase is sent for validation again on every setup.
                if ((purchaseState == 1)
                        || (purchaseState == 2)) {
                    validatePurchase(p);
                    subscribed = Boolean.TRUE;
                }
            }
            // The details list comes back through onSkuDetailsResponse, which this object also
            // implements.
            billingClient.querySkuDetailsAsync(params,this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSkuDetailsResponse(@NonNull final com.android.billingclient.api.BillingResult billingResult,
                  @Nullable final List<SkuDetails> list) {
        // Billing 4 answers this on its own thread; the dialog is built on the UI thread.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) { activity.runOnUiThread(() -> onSkuDetailsResponse(billingResult, list)); return; }
        // The plan dialog is built only for an OK response with a list, and only when setup found
        // no owned subscription.
        if ((billingResult.getResponseCode() == 0)
                && list != null
                && !subscribed) {
            // Offer the subscription plans in a dialog.
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            androidx.appcompat.app.AlertDialog.Builder alertBuilder =
                    new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            alertBuilder.setTitle(R.string.subscribe);
            // Inflated without a parent because setView makes the dialog its container.
            View titleView = layoutInflater.inflate(R.layout.modal_subscription, null);
            TextView monthlyPlanView = titleView.findViewById(R.id.monthlySubscription);
            monthlyPlanView.setText(R.string.monthly_subscription_plan);
            TextView semiAnnualPlanView = titleView.findViewById(R.id.semiAnnualSubscription);
            semiAnnualPlanView.setText(R.string.semiannual_subscription_plan);
            TextView annualPlanView = titleView.findViewById(R.id.annualSubscription);
            annualPlanView.setText(R.string.annual_subscription_plan);
            alertBuilder.setView(titleView);
            TextView arrangifyBenefitsView = titleView.findViewById(R.id.arrangifyBenefits);
            arrangifyBenefitsView.setText(R.string.arrangify_benefits);
            // The monthly, semi-annual and annual ids are each looked up twice: once as a TextView
            // for the label and once as a Button for the listener. Each must therefore be a Button
            // in the layout, and Button extends TextView.
            Button monthlySubscriptionButton = titleView.findViewById(R.id.monthlySubscription);
            // All three listeners share this manager and the same details list; each disables only
            // its own button after a tap.
            monthlySubscriptionButton.setOnClickListener(
                    new MonthlyPlanClickListener(this, monthlySubscriptionButton, list));
            Button semiAnnualSubscriptionButton = titleView.findViewById(R.id.semiAnnualSubscription);
            semiAnnualSubscriptionButton.setOnClickListener(
                    new SemiAnnualPlanClickListener(this, semiAnnualSubscriptionButton, list));
            Button annualSubscriptionButton = titleView.findViewById(R.id.annualSubscription);
            annualSubscriptionButton.setOnClickListener(
                    new AnnualPlanClickListener(this, annualSubscriptionButton, list));
            alertBuilder.create().show();
        }
    }

    /**
     * Posts the purchase token and username as JSON to the validation URL. A reply whose
     * result.success parses to true starts the dashboard as titanium; any other reply is logged. A
     * throwable inside the reply handler is posted to the crash-report URL. This runs for each
     * owned purchase at setup and for each newly acknowledged purchase.
     */
    public final void validatePurchase(final Purchase purchase) {
        final String validationUrl
                = activity.getString(R.string.validate_arrangify_subscription_url);
        final JSONObject payload = new JSONObject();
        try {
            payload.put("purchaseToken", purchase.getPurchaseToken());
            payload.put("username", username);
        } catch (JSONException e) {
            String logTag = activity.getString(R.string.log_tag_billing);
            StringBuilder sbError = new StringBuilder("Error occurred:");
            android.util.Log.v(logTag,
                    sbError.append(e.getMessage()).toString());
        }
        // Method 1 is Volley's POST.
        com.android.volley.Request validateRequest = new com.android.volley.toolbox.JsonObjectRequest(
                1, validationUrl, payload,
                new com.android.volley.Response.Listener() {
                    @Override
                    public void onResponse(@NonNull final Object response) {
                        final JSONObject result = (JSONObject) response;
                        try {
                            boolean loginSucceeded = false;
                            try {
                                // A missing result key or a missing success field raises
                                // JSONException and is caught below. A result that is not an
                                // object raises ClassCastException, which reaches the outer
                                // Throwable handler.
                                final JSONObject loginResult = (JSONObject) result.get("result");
                                final String loginSuccess = loginResult.getString("success");
                                // parseBoolean ignores letter case and accepts only "true". For
                                // example, "TRUE" gives true, while "yes" gives false. getString
                                // also turns a JSON boolean true into "true".
                                loginSucceeded = Boolean.parseBoolean(loginSuccess);
                            } catch (JSONException e) {
                                final String logTag
                                        = activity.getString(R.string.log_tag_billing);
                                final StringBuilder error
                                        = new StringBuilder("Error occurred:");
                                android.util.Log.v(logTag, error.append(e.getMessage()).toString());
                            }
                            // Any parse error above leaves loginSucceeded false, so that case is
                            // only logged.
                            if (loginSucceeded) {
                                final Intent intent
                                        = new Intent(activity, DashboardActivityArrangify.class);
                                intent.putExtra("username", username);
                                // The role is set to titanium, the same role LoginRouter sends
                                // straight to the dashboard.
                                intent.putExtra("role", "titanium");
                                activity.startActivity(intent);
                            } else {
                                final String logTag
                                        = activity.getString(R.string.log_tag_billing);
                                final StringBuilder error
                                        = new StringBuilder("Error occurred:");
                                // If result has no result key, get throws JSONException here, and
                                // the outer catch turns it into a crash report.
                                android.util.Log.v(logTag, error.append(result.get("result")).toString());
                            }
                        } catch (Throwable t) {
                            // Any throwable in the handler is written into a stack-trace string
                            // and posted, instead of propagating out of the Volley listener.
                            final StringWriter sw = new StringWriter();
                            t.printStackTrace(new PrintWriter(sw));
                            final String stackTrace = sw.toString();
                            // Report the failure to the crash report endpoint
                            String appVersion = "";
                            try {
                                // Looks up this app's own package; if that fails, an empty version
                                // string is sent.
                                final PackageManager manager = activity.getPackageManager();
                                final PackageInfo info = manager.getPackageInfo(
                                        activity.getPackageName(), 0);
                                appVersion = info.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                // swallow
                            }
                            // This local payload shadows the validation request body in the
                            // enclosing method.
                            JSONObject payload = new JSONObject();
                            String url = activity.getString(R.string.crash_report_url);
                            try {
                                payload.put("deviceType", "android");
                                payload.put("appVersion", appVersion);
                                // The "subscription" prefix and tab mark which flow the trace came
                                // from.
                                payload.put("stackTrace", "subscription\t" + stackTrace);
                            } catch (JSONException e) {
                                // swallow
                            }
                            // Both of these listeners receive the manager, but neither uses the
                            // reply or the error.
                            com.android.volley.Request crashReport
                                    = new com.android.volley.toolbox.JsonObjectRequest(1,
                                    url, payload,
                                    new ValidationSuccessListener(SubscriptionManager.this),
                                    new ValidationErrorListener(SubscriptionManager.this));
                            // The first attempt times out after 60 000 ms. The single retry waits
                            // 60 000 + 60 000 × 1.0 = 120 000 ms.
                            crashReport.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60 * 1000,
                                    1,
                                    1.0F));
                            requestQueue.add(crashReport);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // Network failures and non-2xx replies end here and are only logged; no
                        // screen change follows.
                        final String logTag = activity.getString(R.string.log_tag_billing);
                        StringBuilder sbError = new StringBuilder("Error occurred:");
                        android.util.Log.v(logTag, sbError.append(error.getMessage()).toString());
                    } });
        // This allows at most two attempts: 60 000 ms, then 120 000 ms, because each retry adds
        // the current timeout multiplied by the backoff factor 1.0.
        validateRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60 * 1000,
                1,
                1.0F));
        // The request runs asynchronously, so this method returns before any reply arrives.
        requestQueue.add(validateRequest);
    }
}
