// Stand-in for the Play Billing library's BillingClient. It talks to StoreAccount (the stand-in
// for the store) instead of the Play Store app and answers on the main thread like the real one.
// It sells and reports only what a test's own call put into StoreAccount; a purchase flow
// launched from the app ends with USER_CANCELED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {

    /**
     * Only five codes are defined; Play Billing's list also has others, such as
     * BILLING_UNAVAILABLE, ITEM_ALREADY_OWNED and ERROR.
     */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always ends with OK on the next main-loop turn, and onBillingServiceDisconnected is
     * never called; Play Billing can report errors such as BILLING_UNAVAILABLE and calls that
     * method when the service drops.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                StoreAccount.connect(BillingClient.this);
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), StoreAccount.purchases(skuType));
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                } else if (params.getSkuType() == null || params.getSkusList() == null) {
                    responseListener.onSkuDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR), null);
                } else {
                    responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK),
                            StoreAccount.products(params.getSkusList(), params.getSkuType()));
                }
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                        : StoreAccount.acknowledge(params.getPurchaseToken()) ? BillingResponseCode.OK
                        : BillingResponseCode.ITEM_NOT_OWNED;
                responseListener.onAcknowledgePurchaseResponse(result(code));
            }
        });
    }

    /** Records the launch and ends the flow unpaid: the listener gets USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        if (params.getSkuDetails() == null) return result(BillingResponseCode.DEVELOPER_ERROR);
        StoreAccount.flowLaunched(params.getSkuDetails().getSku());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /** Called by StoreAccount when a test completes a purchase while this client is connected. */
    void purchaseCompleted(final Purchase purchase) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Only the listener is checked; Play Billing's build also throws IllegalArgumentException
         * without a context or when enablePendingPurchases was not called, which is a no-op here.
         */
        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }
}
