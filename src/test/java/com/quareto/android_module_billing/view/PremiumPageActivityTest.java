/*
 * Checks under Robolectric that PremiumPageActivity builds its premium view from a PremiumData
 * wrapped in a PremiumDataParcel under the "dataParcel" extra. The test registers a monthly
 * subscription product with the fake StoreAccount and starts the activity with that Intent. It
 * then looks inside premium_container for one feature line and for the product's price, and checks
 * that pressing back finishes the activity.
 */
package com.quareto.android_module_billing.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.StoreAccount;
import com.torrolin.tattoomyphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import app.premium.data.PremiumData;
import app.premium.data.PremiumDataParcel;

@RunWith(RobolectricTestRunner.class)
public class PremiumPageActivityTest {

    @Before
    public void setUp() {
        // Runs before each test so that products and purchases added in one test are not seen by
        // the next.
        StoreAccount.reset();
    }

    @Test
    public void showsThePremiumViewFromItsParcelAndBackClosesIt() {
        StoreAccount.addProduct("premium_monthly", "subs", "$1.99");
        PremiumData data = new PremiumData("premium_monthly", "premium_yearly", "Premium", "help@example.com",
                Arrays.asList("No watermark", "All stickers"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumPageActivity.class);
        intent.putExtra("dataParcel", new PremiumDataParcel(data));

        ActivityController<PremiumPageActivity> controller = Robolectric.buildActivity(PremiumPageActivity.class, intent).setup();
        PremiumPageActivity activity = controller.get();

        FrameLayout container = activity.findViewById(R.id.premium_container);
        assertEquals(1, container.getChildCount());
        ArrayList<View> found = new ArrayList<>();
        container.findViewsWithText(found, "All stickers", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.clear();
        // "$1.99" is known only through the product added at the start, so finding it shows that
        // the view read its price from the store by the monthly id.
        container.findViewsWithText(found, "$1.99", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
