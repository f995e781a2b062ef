/*
 * Click handler for one plan button in the subscription dialog. It disables the button, launches
 * the Play purchase flow for the SkuDetails at index 1 of the shared details list, and logs the
 * debug message if the launch is refused. The purchase outcome comes back through
 * SubscriptionManager.onPurchasesUpdated, which owns the billing client and activity read here.
 */
package app.billing.verify;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.SkuDetails;
import com.mivinex.topaz.R;

import java.util.List;

public class Sku1ClickListener implements View.OnClickListener {

  public final SubscriptionManager presenter;
  public final Button purchaseButton;
  public final List skuList;

  @Override
  public void onClick(final View v) {
    purchaseButton.setEnabled(false);
    // SubscriptionManager wires this to the 250gb button; the list needs at least two entries, or
    // get(1) throws.
    final SkuDetails skuDetailsParams = (SkuDetails) skuList.get(1);
    final com.android.billingclient.api.BillingFlowParams.Builder builder = com.android.billingclient.api.BillingFlowParams.newBuilder();
    builder.setSkuDetails(skuDetailsParams);
    final com.android.billingclient.api.BillingResult billingResult = presenter.billingClient.launchBillingFlow(presenter.activity, builder.build());
    final int responseCode = billingResult.getResponseCode();
    // Non-zero codes mean the flow did not open.
    if (responseCode != 0) {
      Log.v(presenter.activity.getString(R.string.log_tag_billing), app.util.CrashReporter.reportPrefix("Error occurred:").append(billingResult.getDebugMessage()).toString());
    }
  }

  public Sku1ClickListener(final SubscriptionManager presenter,
      final Button purchaseButton, final List skuList1) {
    this.presenter = presenter;
    this.purchaseButton = purchaseButton;
    skuList = skuList1;
  }
}
