/*
 * Checks that the application starts without an active subscription. It then checks that
 * hasActiveSubscription turns true for a purchase of type "subs", but not for an in-app purchase
 * under the same id.
 */
package com.torrolin.tattoomyphoto.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.StoreAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        StoreAccount.reset();
    }

    @Test
    public void appStartsUnpaidAndOnlyAnOwnedSubscriptionMakesItPremium() {
        TMPApplication app = (TMPApplication) RuntimeEnvironment.getApplication();
        // Runs the work the application posted to the main looper at startup, before its state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.adManager);
        assertFalse(app.hasActiveSubscription());

        // A one-time product with the subscription's id is not a subscription.
        StoreAccount.addPurchase("premium_yearly", "inapp");
        assertFalse(app.hasActiveSubscription());

        // Same id as above but of type "subs", so this is the purchase that counts.
        StoreAccount.addPurchase("premium_yearly", "subs");
        assertTrue(app.hasActiveSubscription());
    }
}
