/*
 * Connects to the Play Billing client, loads product details into a local Room store through
 * BillingRepository, then syncs and acknowledges purchases. Builder.build creates one shared
 * manager, and its constructor starts the connection. Once setup succeeds, one SKU-details request
 * goes out for each configured list. When every request has answered without a failure, it queries
 * owned in-app and subscription purchases, rewrites the stored records, and acknowledges any that
 * are unacknowledged. The context and listeners are held through weak references, so most steps
 * quietly do nothing once the context is collected. Later purchases arrive through
 * purchaseUpdateListener and follow the same store-then-acknowledge path.
 */
package app.billing;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;
import app.dao.PurchaseDao;
import app.dao.SkuDao;
import app.entity.PurchaseRecord;
import app.entity.SkuRecord;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BillingManager {
    /**
     * Current setup stage. Any failing step sets it to FAILED, and COMPLETED is reached only when
     * no earlier step has set FAILED.
     */
    BillingState state;
    private BillingClient billingClient;
    /**
     * A weak reference does not keep the context alive, even though the manager itself lives on in
     * Builder's static instance. Every use re-checks get() for null and skips its work when the
     * context is gone.
     */
    private WeakReference<Context> contextRef = null;
    private List<String> inAppSkus = null;
    private List<String> subsSkus = null;
    private WeakReference<BillingEventListener> activityCallbackRef = null;
    private WeakReference<ConnectionListener> connectionListenerRef = null;
    private WeakReference<PurchaseListener> purchaseListenerRef = null;
    /**
     * pendingRequests counts SKU-detail requests issued, and completedRequests counts answers,
     * whether they succeeded or failed. The purchase sync starts only when the two become equal.
     * Neither is ever reset. Example: with both lists set, pending is 2, so the first answer
     * (completed 1) waits and the second (completed 2) may start the sync.
     */
    private int pendingRequests = 0;
    private int completedRequests = 0;
    /**
     * Pairs the two queryPurchases calls of one sync. It is reset to false before them; the first
     * call only sets it true, and the second fires onQueryFinished. The purchase listener
     * therefore hears at most once per sync.
     */
    private boolean initialQueryDone = false;

    /**
     * Handles purchases that complete after setup: each purchase is stored, the isPurchased cache
     * is cleared, and the purchase is acknowledged if needed.
     */
    private final PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                       @Nullable List<Purchase> purchases) {
            Log.d("IAP Demo", "onPurchasesUpdated");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // A non-OK result, a collected context, or a null or empty list leaves the store
                // unchanged.
                if (contextRef.get() != null && purchases != null && purchases.size() > 0) {
                    BillingRepository repo = BillingRepository.getInstance(contextRef.get());

                    SkuDao skuDao = repo.getSkuDao();
                    for (Purchase p : purchases) {
                        for (String sku : p.getSkus()) {
                            // One record is written per SKU of a purchase. Its type is looked up
                            // from the SKU details that setup stored in SkuDao.
                            PurchaseRecord pr = new PurchaseRecord(p,sku,skuDao.getSkuType(sku));
                            repo.getPurchaseDao().insert(pr);
                            // Without this, BillingRepository.isPurchased would keep answering
                            // from values cached before the insert.
                            repo.clearCache();

                            // Acknowledge the purchase if it hasn't already been acknowledged.
                            if (!p.isAcknowledged()) {
                                acknowledgePurchase(p.getPurchaseToken());
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Acknowledges every stored record not yet marked acknowledged. It runs after both
     * queryPurchases calls, so records they just inserted are included. Records are marked
     * acknowledged only later, in acknowledgePurchase's response callback.
     */
    private void acknowledgeExistingPurchases(){
        if(contextRef.get() != null) {
            List <PurchaseRecord> records = BillingRepository.getInstance(contextRef.get()).getPurchaseDao().getAll();
            if (records != null && records.size() >0){
                for(PurchaseRecord pr:records){
                    if(!pr.isAcknowledged()){
                        acknowledgePurchase(pr.getPurchaseToken());
                    }
                }
            }
        }else{
            Log.d("IAP Demo", "contextWeakReference is null.");
        }
    }

    /**
     * Asynchronous. The request is sent only if the client is ready; otherwise it is logged and
     * dropped, with no retry. On an OK answer, the stored record for the token is marked
     * acknowledged, read back, and handed to the activity callback if one is still referenced.
     */
    private void acknowledgePurchase(String purchaseToken) {
        if (billingClient.isReady()) {
            // This is the copy the response listener reads when the answer arrives, to find the
            // record it must update.
            final String token = purchaseToken;
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            Log.d("IAP Demo", "onAcknowledgePurchaseResponse");
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                if(contextRef.get() != null) {
                                    PurchaseDao pDAO = BillingRepository.getInstance(contextRef.get()).getPurchaseDao();

                                    pDAO.setAcknowledged(token,true);
                                    PurchaseRecord rec = pDAO.findRecord(token);
                                    if(activityCallbackRef != null && activityCallbackRef.get() != null){
                                        activityCallbackRef.get().onPurchaseUpdated(rec);
                                    }
                                }
                            }
                        }
                    });
        } else {
            Log.d("IAP Demo", "BillingClient is not ready.");
        }
    }

    /**
     * Builds the client with purchaseUpdateListener and pending purchases enabled, then connects.
     * If the context is already gone, nothing is built and billingClient keeps its previous value.
     */
    private void startConnection(){
        if (contextRef.get() !=null ) {
            billingClient = BillingClient.newBuilder(contextRef.get())
                    .setListener(purchaseUpdateListener)
                    .enablePendingPurchases()
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    Log.d("IAP Demo", "onBillingSetupFinished");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The billing client is ready.
                        state = BillingState.IN_PROGRESS;


                        // In-app details are requested only for a non-empty list, but subscription
                        // details are requested for any non-null list, even an empty one. Each
                        // request adds one to pendingRequests before it is sent.
                        if (inAppSkus != null && !inAppSkus.isEmpty()) {
                            pendingRequests++;
                            querySkuDetails(inAppSkus, "inapp");
                        }
                        if (subsSkus != null) {
                            pendingRequests++;
                            querySkuDetails(subsSkus, "subs");
                        }
                    }else{
                        // Setup failure ends the flow here: no SKU details or purchases are
                        // queried, and the connection listener is notified.
                        state = BillingState.FAILED;
                        if(connectionListenerRef != null && connectionListenerRef.get() != null){
                            connectionListenerRef.get().onConnectionChanged(false);
                        }

                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only logs. state keeps its value and no reconnect is attempted here.
                    Log.d("IAP Demo", "onBillingServiceDisconnected");
                }
            });
        }
    }



    /**
     * Runs a synchronous query of owned purchases of one type and mirrors the result into the
     * store. PURCHASED entries are inserted. Then deleteNotIn is given every SKU the query
     * returned, in any state, or deleteByType runs when none came back. Every path, including a
     * not-ready client or a failed query, advances the initialQueryDone handshake, so the purchase
     * listener is still told once both types have run.
     */
    private void queryPurchases(String skuType) {
        // Query for existing purchases.
        if (billingClient.isReady() && contextRef.get()!= null) {


            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> items = purchasesResult.getPurchasesList();
                Log.i("QueryPurchase", " Number of items found " + items.size());

                BillingRepository repo = BillingRepository.getInstance(contextRef.get());
                PurchaseDao dao = repo.getPurchaseDao();
                if(items.size() > 0){
                    // Collects the SKUs of all returned purchases, not only PURCHASED ones, so the
                    // SKU of a purchase in any other state is still passed to deleteNotIn.
                    List<String> skus = new ArrayList<String>();
                    for (Purchase p : items) {
                        for (String sku : p.getSkus()) {
                            skus.add(sku);
                            if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                dao.insert(new PurchaseRecord(p,sku,skuType));
                                Log.d("IAP Demo", "SKU: " + sku + " State: PURCHASED");
                                // Cleared after each insert so the next isPurchased lookup reads
                                // the new row instead of a stale cached value.
                                repo.clearCache();
                            }
                        }
                    }
                    dao.deleteNotIn(skus.toArray(new String[skus.size()]),skuType);
                }else{
                    dao.deleteByType(skuType);
                }
                // Example: the in-app call finds false and only sets it true; the subscription
                // call then finds true and calls onQueryFinished.
                if(initialQueryDone){
                    if(purchaseListenerRef != null && purchaseListenerRef.get() != null){
                        purchaseListenerRef.get().onQueryFinished();
                    }
                }else{
                    initialQueryDone = true;
                }
            }else{
                if(initialQueryDone){
                    if(purchaseListenerRef != null && purchaseListenerRef.get() != null){
                        purchaseListenerRef.get().onQueryFinished();
                    }
                }else{
                    initialQueryDone = true;
                }
            }
        }else{
            Log.d("IAP Demo", "BillingClient is not ready.");
            if(initialQueryDone){
                if(purchaseListenerRef != null && purchaseListenerRef.get() != null){
                    purchaseListenerRef.get().onQueryFinished();
                }
            }else{
                initialQueryDone = true;
            }
        }
    }

    /**
     * Requests details for one list of SKUs. Every answer, and also a not-ready client, adds one
     * to completedRequests. The step is marked FAILED and the connection listener is notified on
     * any of these: a null or empty result, a collected context, a non-OK code, or a detail count
     * that differs from the SKU count. Only the answer that makes completedRequests equal
     * pendingRequests, with no earlier failure, starts the purchase sync.
     */
    private void querySkuDetails(List<String> skus, String skuType) {

        if (billingClient.isReady()) {
            // Kept so the answer can be checked against the number of SKUs asked for.
            final List<String> requestSkus = skus;
            SkuDetailsParams.Builder params =
                    SkuDetailsParams.newBuilder();

            params.setSkusList(skus).setType(skuType);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            Log.d("IAP Demo", "onSkuDetailsResponse");

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (skuDetailsList == null || skuDetailsList.size() <= 0 || contextRef.get() == null) {
                                    completedRequests++;
                                    state = BillingState.FAILED;
                                    if(connectionListenerRef != null && connectionListenerRef.get() != null) {
                                        connectionListenerRef.get().onConnectionChanged(false);
                                    }
                                }else{
                                    // Details are written to SkuDao before the count check below,
                                    // so they stay stored even if that check then fails.
                                    for (SkuDetails sd : skuDetailsList) {
                                        SkuRecord rec = new SkuRecord(sd);
                                        rec.prepare();
                                        BillingRepository.getInstance(contextRef.get()).getSkuDao().insert(rec);
                                        Log.d("IAP Demo", "Sku: " + sd.getSku() + " Price: " + sd.getPrice());
                                    }

                                    // Example: three SKUs requested but two details returned gives
                                    // 3 != 2, so the step fails although the two rows were stored.
                                    if(requestSkus.size() != skuDetailsList.size()){
                                        completedRequests++;
                                        state = BillingState.FAILED;
                                        if(connectionListenerRef != null && connectionListenerRef.get() != null) {
                                            connectionListenerRef.get().onConnectionChanged(false);
                                        }
                                    }else{
                                        completedRequests++;
                                        // With one pending request, the first answer matches. With
                                        // two, only the later answer does, whichever list it
                                        // belongs to.
                                        if(pendingRequests == completedRequests) {
                                            if(state != BillingState.FAILED) {
                                                state = BillingState.COMPLETED;
                                                // Reset so the two calls below produce at most one
                                                // onQueryFinished.
                                                initialQueryDone = false;
                                                queryPurchases("inapp");
                                                queryPurchases("subs");
                                                // Runs after both queries so purchases they just
                                                // inserted are acknowledged too.
                                                acknowledgeExistingPurchases();
                                                if(connectionListenerRef != null && connectionListenerRef.get() != null) {
                                                    connectionListenerRef.get().onConnectionChanged(false);
                                                }
                                            }
                                        }
                                    }
                                }

                            } else {
                                completedRequests++;
                                state = BillingState.FAILED;
                                if(connectionListenerRef != null && connectionListenerRef.get() != null){
                                    connectionListenerRef.get().onConnectionChanged(false);
                                }
                            }
                        }
                    });
        }else{
            Log.d("IAP Demo", "BillingClient is not ready.");
            completedRequests++;
            state = BillingState.FAILED;
            if(connectionListenerRef != null && connectionListenerRef.get() != null){
                connectionListenerRef.get().onConnectionChanged(false);
            }
        }
    }

    /**
     * Requires a non-null context and throws otherwise. The SKU lists are kept as the same list
     * objects the Builder received, and startConnection runs from within the constructor.
     */
    private BillingManager(final Builder builder) {
        if(builder.context == null){
            throw new RuntimeException("Activity reference in BillingImpl is null.");
        }else{
            this.contextRef = new WeakReference<>(builder.context);
            if(builder.activityCallback != null){
                this.activityCallbackRef = new WeakReference<>(builder.activityCallback);
            }
            if(builder.inAppSkuList != null){
                inAppSkus = builder.inAppSkuList;
            }
            if(builder.subsSkuList != null){
                subsSkus = builder.subsSkuList;
            }
            state = BillingState.INITIALIZE;
            startConnection();
        }
    }

    public static Builder builder(Context context){
        return new Builder(context);
    }

    /**
     * Collects settings for the single shared manager.
     */
    public static class Builder{
        /**
         * Static, so the built manager outlives any one Builder and is shared by all of them.
         */
        private static BillingManager instance = null;
        private Context context = null;
        private List<String> inAppSkuList = null;
        private List<String> subsSkuList = null;
        private BillingEventListener activityCallback = null;
        /**
         * Constructor to initialize Builder with the mandatory config data
         */
        private Builder(Context ctx){
            context = ctx;
        }

        public Builder setProductIds(List<String> skus){
            inAppSkuList = skus;
            return this;
        }

        public Builder setSubscriptionIds(List<String> skus){
            subsSkuList = skus;
            return this;
        }


        /**
         * Creates the shared manager with double-checked locking. Only the first build constructs
         * it and connects. Every later build returns that same manager and ignores its own context
         * and SKU lists.
         */
        public BillingManager build() {
            if (instance == null) {
                synchronized (BillingManager.class) {
                    if (instance == null) {
                        instance = new BillingManager(this);
                    }
                }
            }
            return instance;
        }



    }
}
