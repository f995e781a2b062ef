/*
 * Starts the Play billing purchase flow for the third plan in the SKU details list when its button
 * is tapped. SubscriptionManager.onSkuDetailsResponse creates this listener and gives the same
 * list to all three plan buttons. The launch uses that manager's billing client and activity, so
 * connect must already have created the client.
 */
package app.billing;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.SkuDetails;
import com.mivinex.topaz.R;

import java.util.List;

public class AnnualPlanClickListener implements View.OnClickListener {

    public final SubscriptionManager manager;
    public final Button button;
    public final List skus;

    public AnnualPlanClickListener(final SubscriptionManager manager,
                                   final Button button,
                                   final List skus) {
        this.manager = manager;
        this.button = button;
        this.skus = skus;
    }

    @Override
    public void onClick(View v) {
        // Disabling the button first stops a second tap from launching another flow; nothing in
        // this class enables it again.
        button.setEnabled(false);
        // Index 2 assumes the details list has at least three entries; with fewer, get throws
        // IndexOutOfBoundsException.
        SkuDetails annualPlan = (SkuDetails) skus.get(2);
        com.android.billingclient.api.BillingFlowParams.Builder paramsBuilder = com.android.billingclient.api.BillingFlowParams.newBuilder();
        paramsBuilder.setSkuDetails(annualPlan);
        com.android.billingclient.api.BillingResult responseCode
                = manager.billingClient.launchBillingFlow(manager.activity, paramsBuilder.build());
        // Code 0 is the billing library's OK result; any other code is only logged, and the button
        // stays disabled.
        if (responseCode.getResponseCode() != 0) {
            String logTag = manager.activity.getString(R.string.log_tag_billing);
            Log.v(logTag, new StringBuilder("Error occurred:").append(responseCode.getDebugMessage()).toString());
        }
    }
}
