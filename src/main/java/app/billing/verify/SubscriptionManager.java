/*
 * Drives a subscription purchase from billing setup to server validation. When setup finishes, it
 * queries details for three subscription products. The reply builds a dialog whose buttons start
 * the purchase flow through the Sku click listeners. Completed purchases return to
 * onPurchasesUpdated, which acknowledges each unacknowledged one and POSTs its token to a
 * validation endpoint; SubscriptionVerifyListener or VerifyErrorListener handles the answer. The
 * activity, username and request queue are shared with those listeners. billingClient must be
 * assigned before any callback runs, because each one reads it directly.
 */
package app.billing.verify;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivinex.topaz.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionManager implements com.android.billingclient.api.BillingClientStateListener,
        com.android.billingclient.api.PurchasesUpdatedListener,
        SkuDetailsResponseListener,
        com.android.billingclient.api.AcknowledgePurchaseResponseListener {

  public final Activity activity;
  public final String username;
  public final RequestQueue requestQueue;
  /**
   * The constructor does not set this; within this class, only onBillingServiceDisconnected starts
   * a connection on it.
   */
  public com.android.billingclient.api.BillingClient billingClient;
  public final FirebaseAnalytics analytics;

  @Override
  public void onPurchasesUpdated(
          final com.android.billingclient.api.BillingResult billingResult, final List<Purchase> purchases) {
    final int responseCode = billingResult.getResponseCode();
    // Only code 0 (OK) is acted on; user cancellations and errors fall to the default branch and
    // are dropped without logging.
    switch (responseCode) {
      case 0: {
        // The library may deliver null purchases alongside a result code, hence the guard.
        if (purchases != null) {
          for (final Purchase purchase : purchases) {
            // Already-acknowledged purchases are skipped entirely, so they are neither
            // acknowledged again nor re-sent for validation.
            if (!purchase.isAcknowledged()) {
              final String token = purchase.getPurchaseToken();
              // A missing token throws out of this callback, so any purchases after it in the list
              // are not processed.
              if (token == null)
                throw new IllegalArgumentException("Purchase token must be set");
              final com.android.billingclient.api.AcknowledgePurchaseParams params = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                      .setPurchaseToken(token).build();
              // Acknowledgement result is delivered to onAcknowledgePurchaseResponse(...) on this object.
              billingClient.acknowledgePurchase(params, this);

              // Validation is queued right after the acknowledgement call and does not wait for
              // onAcknowledgePurchaseResponse.
              final String requestUrl =
                      activity.getString(R.string.validate_pro_subscription_upgrade_url);
              final JSONObject postParams = new JSONObject();
              try {
                postParams.put("purchaseToken", purchase.getPurchaseToken());
                postParams.put("username", username);

                final String maxBytesSize;
                // Only the purchase's first product id decides the storage limit.
                final String sku = purchase.getSkus().get(0);
                switch (sku) {
                  case "com.mivinex.opal.250gb":
                    maxBytesSize = "268435456000"; // 250GB in bytes
                    break;
                  case "com.mivinex.opal.500gb":
                    // 500 × 1073741824 = 536870912000, the same GiB-based arithmetic as the 250
                    // and 1000 cases.
                    maxBytesSize = "536870912000";
                    break;
                  case "com.mivinex.opal.1000gb":
                    maxBytesSize = "1073741824000";// 1000GB in bytes
                    break;
                  default:
                    maxBytesSize = null;
                    break;
                }

                // Unknown products are sent without a storage limit
                if (maxBytesSize != null)
                  postParams.put("max", maxBytesSize);
              } catch (final JSONException e) {
                // A JSON failure is only logged; the request below is still sent with whatever
                // fields were added before it.
                Log.v(
                        activity.getString(R.string.log_tag_billing), "Error occurred:" + e.getMessage());
              }
              // Method 1 is Volley's POST. Server replies go to SubscriptionVerifyListener and
              // transport or HTTP errors to VerifyErrorListener.
              final Request jsonRequest =
                      new com.android.volley.toolbox.JsonObjectRequest(
                              1,
                              requestUrl,
                              postParams,
                              new SubscriptionVerifyListener(this),
                              new VerifyErrorListener(this));
              // 60 s timeout, one retry, backoff multiplier 1.0. Volley adds timeout × multiplier
              // before retrying, so the retry may wait up to 120 s.
              jsonRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0F));
              requestQueue.add(jsonRequest);
            }
          }
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onAcknowledgePurchaseResponse(final com.android.billingclient.api.BillingResult billingResult) {
    // Acknowledgement failures are only logged; the validation request already queued for that
    // purchase is not affected.
    final int responseCode = billingResult.getResponseCode();
    if (responseCode != 0) {
      Log.v(activity.getString(R.string.log_tag_billing), app.util.CrashReporter.reportPrefix("Error occurred:").append(billingResult.getDebugMessage()).toString());
    }
  }

  @Override
  public void onBillingSetupFinished(final com.android.billingclient.api.BillingResult billingResult) {
    // Only a 0 result continues; any other setup result leaves the dialog unshown and logs
    // nothing.
    switch (billingResult.getResponseCode()) {
      case 0:
        final ArrayList<String> skuList = new ArrayList<>();
        skuList.add("com.mivinex.opal.250gb");
        skuList.add("com.mivinex.opal.500gb");
        skuList.add("com.mivinex.opal.1000gb");
        final ArrayList<String> skuListCopy = new ArrayList<>(skuList);

        // Type "subs" limits the query to subscriptions, the same type queryPurchases uses below.
        final SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType("subs")
                .setSkusList(skuListCopy).build();

        for (final Purchase purchase : billingClient.queryPurchases("subs").getPurchasesList()) {
          if (purchase.getPurchaseState() != 1) {
            purchase.getPurchaseState();
          }
        }
        // Product details arrive in onSkuDetailsResponse(...), which builds the dialog.
        billingClient.querySkuDetailsAsync(skuDetailsParams, this);
    }
  }

  @Override
  public void onSkuDetailsResponse(
          final com.android.billingclient.api.BillingResult billingResult, final List<SkuDetails> skuList) {
    // Billing 4 answers this on its own thread; the dialog is built on the UI thread.
    if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) { activity.runOnUiThread(() -> onSkuDetailsResponse(billingResult, skuList)); return; }
    // Only an OK result with a non-null list opens the dialog; anything else is dropped.
    if (billingResult.getResponseCode() == 0) {
      if (skuList != null) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);

        final int titleResId = R.string.subscribe;
        alertDialogBuilder.setTitle(titleResId);

        final int layoutResId = R.layout.activity_data_storage_subscription;
        final View contentView = inflater.inflate(layoutResId, null);

        // The plan buttons are Buttons, which extend TextView, so the same ids serve here for the
        // labels and below for the click handlers.
        contentView.<TextView>findViewById(R.id.dataStorage250gbSubscription)
                .setText(R.string.data250gb_subscription_plan);
        contentView.<TextView>findViewById(R.id.dataStorage500gbSubscription)
                .setText(R.string.data500gb_subscription_plan);
        contentView.<TextView>findViewById(R.id.dataStorage1000gbSubscription)
                .setText(R.string.data1000gb_subscription_plan);

        alertDialogBuilder.setView(contentView);
        final TextView contactUsSubscribe =
                contentView.findViewById(R.id.mivinexDataStorageBenefits);

        // The button-to-index wiring does not follow the query order above: 250gb uses index 1,
        // 500gb index 2 and 1000gb index 0. What each button buys therefore depends on the order
        // in which the details come back.
        final Button dataStorage250Package = contentView.findViewById(R.id.dataStorage250gbSubscription);
        dataStorage250Package.setOnClickListener(new Sku1ClickListener(this, dataStorage250Package, skuList));

        final Button dataStorage500Package = contentView.findViewById(R.id.dataStorage500gbSubscription);
        dataStorage500Package.setOnClickListener(new Sku2ClickListener(this, dataStorage500Package, skuList));

        final Button dataStorage1000Package = contentView.findViewById(R.id.dataStorage1000gbSubscription);
        dataStorage1000Package.setOnClickListener(new Sku0ClickListener(this, dataStorage1000Package, skuList));

        // A new dialog is built for every successful details reply, so a reconnect that runs setup
        // again shows it again.
        alertDialogBuilder.create().show();
      }
    }
  }

  /**
   * Records a "mivinex_pro_subscription" analytics event after server validation succeeds.
   */
  public void logGoldSubscription() {
    final Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Gold subscription");
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, SubscriptionManager.class.getSimpleName());
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "subscription");
    analytics.logEvent("mivinex_pro_subscription", bundle);
  }

  public SubscriptionManager(Activity activity, String username, String groupID) {
    this.activity = activity;
    this.username = username;
    // One Volley queue per manager, shared by the validation request and by the crash reports that
    // SubscriptionVerifyListener sends.
    this.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(activity);
    this.analytics = FirebaseAnalytics.getInstance(activity);
  }

  /**
   * Reconnects using this object as the setup listener, so onBillingSetupFinished(...) runs again.
   */
  @Override
  public void onBillingServiceDisconnected() {
    billingClient.startConnection(this);
  }
}
