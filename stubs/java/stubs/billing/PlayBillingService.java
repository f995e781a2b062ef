/*
 * Stand-in for the Play Store's in-app billing service (com.android.vending, bound by Play Billing 4.0's
 * BillingClientImpl with the action com.android.vending.billing.InAppBillingService.BIND) and for the Play
 * Store's purchase sheet that its buy intent opens. It answers the AIDL calls of
 * com.android.vending.billing.IInAppBillingService that the library makes on this app's paths, as for a user
 * who has paid nothing: no purchases, and the product details of the ids asked for, sorted by id. Nothing in
 * the app refers to it: a test registers it as the Play Store's service, and a purchase is completed only by a
 * test's own call of completePurchase.
 */
package stubs.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayBillingService extends Binder {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_STORE = "com.android.vending";
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    /** The purchase sheet the buy intent opens (extras: the app's package, the product id, its type). */
    public static final String PURCHASE_SHEET = "stubs.billing.PURCHASE_SHEET";

    // Transaction codes of IInAppBillingService that the library's proxy sends on these paths.
    static final int IS_BILLING_SUPPORTED = 1;
    static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;
    static final int GET_PURCHASES_EXTRA_PARAMS = 11;
    static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;
    static final int ACKNOWLEDGE_PURCHASE_EXTRA_PARAMS = 902;

    private final Context context;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    /**
     * What the purchase sheet returns when the user buys: the result data of the sheet opened by the buy intent
     * (its saved Intent), with a new purchase of its product, not yet acknowledged. Only tests call this.
     */
    public static Intent completePurchase(Intent purchaseSheet) {
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("packageName", purchaseSheet.getStringExtra("packageName"));
            purchase.put("productId", purchaseSheet.getStringExtra("productId"));
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            purchase.put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The signature is empty, while the Play Store signs the purchase data with the app's key.
        return new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != IS_BILLING_SUPPORTED && code != GET_BUY_INTENT_EXTRA_PARAMS && code != GET_PURCHASES_EXTRA_PARAMS
                && code != GET_SKU_DETAILS_EXTRA_PARAMS && code != ACKNOWLEDGE_PURCHASE_EXTRA_PARAMS) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // apiVersion
        String packageName = data.readString();
        reply.writeNoException();
        if (code == IS_BILLING_SUPPORTED) {
            data.readString(); // type
            reply.writeInt(0);
            return true;
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        if (code == GET_PURCHASES_EXTRA_PARAMS) {
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        } else if (code == GET_SKU_DETAILS_EXTRA_PARAMS) {
            String type = data.readString();
            ArrayList<String> ids = readBundle(data).getStringArrayList("ITEM_ID_LIST");
            Collections.sort(ids);
            ArrayList<String> details = new ArrayList<>();
            for (String id : ids) {
                // Only id and type; the Play Store's details also carry price, title and
                // description.
                details.add("{\"productId\":" + JSONObject.quote(id) + ",\"type\":" + JSONObject.quote(type) + "}");
            }
            answer.putStringArrayList("DETAILS_LIST", details);
        } else if (code == GET_BUY_INTENT_EXTRA_PARAMS) {
            Intent sheet = new Intent(PURCHASE_SHEET).setPackage(PLAY_STORE)
                    .putExtra("packageName", packageName)
                    .putExtra("productId", data.readString())
                    .putExtra("type", data.readString());
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, sheet,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // An acknowledgement ends here: it answers OK without reading its token, where the Play
        // Store would mark the purchase acknowledged.
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }
}
