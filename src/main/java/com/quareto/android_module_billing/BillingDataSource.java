package com.quareto.android_module_billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's source of truth for what the user owns: one billing client per application, asked each
 * time which subscriptions the account holds. Also lists the subscriptions' details for the
 * premium page and starts their purchase flow.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {

    /** Told when product details arrive or a purchase changes. */
    public interface Observer {
        void onBillingChanged();
    }

    private static BillingDataSource instance;

    private final Context context;
    private final BillingClient billingClient;
    private final List<String> inAppIds;
    private final List<String> subscriptionIds;
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final List<Observer> observers = new ArrayList<>();

    private BillingDataSource(Context context, String[] inAppIds, String[] subscriptionIds) {
        this.context = context;
        this.inAppIds = inAppIds == null ? new ArrayList<String>() : Arrays.asList(inAppIds);
        this.subscriptionIds = subscriptionIds == null ? new ArrayList<String>() : Arrays.asList(subscriptionIds);
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    /**
     * The application's instance, created and connected on the application's first call. The auto-consume ids and
     * the licence key are accepted for the caller's sake; no purchase is consumed or verified here.
     */
    public static synchronized BillingDataSource x(Context context, String[] inAppIds, String[] subscriptionIds,
                                                   String[] autoConsumeIds, String licenseKey) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new BillingDataSource(app, inAppIds, subscriptionIds);
        return instance;
    }

    /** True when the account holds a completed purchase of the product. */
    public boolean D(String productId) {
        if (!billingClient.isReady()) return false;
        String type = inAppIds.contains(productId) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        Purchase.PurchasesResult result = billingClient.queryPurchases(type);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || result.getPurchasesList() == null) return false;
        for (Purchase p : result.getPurchasesList()) {
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && p.getSkus().contains(productId)) return true;
        }
        return false;
    }

    /** The product's details, or null while the store has not listed it. */
    public SkuDetails getSkuDetails(String productId) {
        return skuDetails.get(productId);
    }

    /** Starts the store's purchase flow; false when the product is not listed or the store refuses. */
    public boolean launchBillingFlow(Activity activity, String productId) {
        SkuDetails details = skuDetails.get(productId);
        if (details == null) return false;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        return billingClient.launchBillingFlow(activity, params).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void addObserver(Observer observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    private void notifyObservers() {
        for (Observer o : new ArrayList<>(observers)) o.onBillingChanged();
    }

    private void querySkuDetails(List<String> ids, String type) {
        if (ids.isEmpty()) return;
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(type).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) return;
                for (SkuDetails d : list) skuDetails.put(d.getSku(), d);
                notifyObservers();
            }
        });
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        querySkuDetails(inAppIds, BillingClient.SkuType.INAPP);
        querySkuDetails(subscriptionIds, BillingClient.SkuType.SUBS);
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) notifyObservers();
    }
}
