/*
 * Robolectric tests of BillingManager against the StoreAccount store: each test stocks the store
 * with products and purchases, builds the manager with the two subscription ids, idles the main
 * looper so queued setup work runs, then checks the manager's state and what BillingRepository
 * stored. setUp resets the store and nulls both singletons' static instance fields, so no manager
 * or repository carries over from one test to the next.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.entity.PurchaseRecord;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private static final String MONTHLY = "premium_monthly";
    private static final String YEARLY = "premium_yearly";
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        StoreAccount.reset();
        // Without this, the builder and the repository would hand back the objects built by the
        // previous test.
        clearStatic(BillingManager.Builder.class, "instance");
        clearStatic(BillingRepository.class, "instance");
    }

    /**
     * Writes null into a static field; a null target is how Field.set addresses a static field,
     * and setAccessible allows the write whatever the field's access.
     */
    private static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Built as MainActivity.onCreate builds it: no one-time products, the two subscriptions. */
    private BillingManager buildAsMainActivity() {
        List<String> skuList = new ArrayList<>();
        List<String> subsSkuList = Arrays.asList(MONTHLY, YEARLY);
        BillingManager m = BillingManager.builder(ctx).setProductIds(skuList).setSubscriptionIds(subsSkuList).build();
        // Runs the work the manager posted to the main thread, so connection and queries have
        // finished before the test reads its state.
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    @Test
    public void storesProductsAndOwnedPurchasesAndAcknowledgesThem() {
        StoreAccount.addProduct(MONTHLY, "subs", "$1.99");
        StoreAccount.addProduct(YEARLY, "subs", "$9.99");
        Purchase owned = StoreAccount.addPurchase(YEARLY, "subs");

        BillingManager m = buildAsMainActivity();

        assertEquals(BillingState.COMPLETED, m.state);
        BillingRepository repo = BillingRepository.getInstance(ctx);
        assertEquals("subs", repo.getSkuDao().getSkuType(MONTHLY));
        assertTrue(repo.isPurchased(YEARLY));
        assertFalse(repo.isPurchased(MONTHLY));
        // The stored purchase was unacknowledged; it is acknowledged by its token.
        assertTrue(repo.getPurchaseDao().findRecord(owned.getPurchaseToken()).isAcknowledged());
    }

    @Test
    public void purchaseUpdateIsStoredWithItsTypeAndAcknowledged() {
        StoreAccount.addProduct(MONTHLY, "subs", "$1.99");
        StoreAccount.addProduct(YEARLY, "subs", "$9.99");
        buildAsMainActivity();

        // The purchase is made after the manager is built, so it reaches the manager as an update,
        // not through the first query of owned purchases.
        Purchase bought = StoreAccount.completePurchase(MONTHLY, "subs");
        shadowOf(Looper.getMainLooper()).idle();

        PurchaseRecord rec = BillingRepository.getInstance(ctx).getPurchaseDao().findRecord(bought.getPurchaseToken());
        assertEquals(MONTHLY, rec.getSku());
        assertEquals("subs", rec.skuType);
        assertTrue(rec.isAcknowledged());
    }

    /**
     * Only the monthly product is listed while two subscription ids are asked for: the manager
     * ends FAILED and keeps the listed product's type, but the owned monthly purchase is never
     * stored.
     */
    @Test
    public void storeListingFewerProductsFailsBeforeReadingPurchases() {
        StoreAccount.addProduct(MONTHLY, "subs", "$1.99");
        StoreAccount.addPurchase(MONTHLY, "subs");

        BillingManager m = buildAsMainActivity();

        assertEquals(BillingState.FAILED, m.state);
        BillingRepository repo = BillingRepository.getInstance(ctx);
        assertEquals("subs", repo.getSkuDao().getSkuType(MONTHLY));
        assertNull(repo.getPurchaseDao().findBySku(MONTHLY));
    }
}
