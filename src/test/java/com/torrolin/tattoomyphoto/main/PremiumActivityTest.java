/*
 * Tests PremiumActivity for its two callers: MainActivity, which asks for no reward dialog, and
 * TattooActivity, which asks for a dialog of a given RewardDialogType. Each test resets the fake
 * StoreAccount and starts the activity. Through assertResult it then checks that the activity
 * finishes with RESULT_OK, an "isGetRewarded" flag and the dialog type. Back from main returns at
 * once. Back from the editor hides the premium page and offers the reward dialog unless a
 * subscription is held. Without TMPApplication, an error dialog offers to report the problem by
 * mail.
 */
package com.torrolin.tattoomyphoto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.StoreAccount;
import com.torrolin.tattoomyphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @Before
    public void setUp() {
        StoreAccount.reset();
    }

    /** The Intent MainActivity builds for btn_premium. */
    private static Intent fromMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", false);
        return intent;
    }

    /** The Intents TattooActivity builds for a locked sticker and for the watermark. */
    private static Intent fromTattoo(PremiumActivity.RewardDialogType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", true);
        intent.putExtra("rewardVideoDialogType", type);
        return intent;
    }

    private static PremiumActivity start(Intent intent) {
        return Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
    }

    private static View viewWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The default for "isGetRewarded" is the opposite of the expected value, so a missing extra
     * fails the check.
     */
    private static void assertResult(Activity activity, boolean rewarded, PremiumActivity.RewardDialogType type) {
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(rewarded, shadow.getResultIntent().getBooleanExtra("isGetRewarded", !rewarded));
        // A type comes back even when none was sent: from main it is returned as WATERMARK.
        assertEquals(type, shadow.getResultIntent().getSerializableExtra("rewardVideoDialogType"));
    }

    @Test
    public void fromMainShowsThePremiumPageAndBackReturnsWithoutReward() {
        PremiumActivity activity = start(fromMain());
        ViewGroup container = activity.findViewById(R.id.premiumViewContainer);
        assertEquals(1, container.getChildCount());
        assertNotNull(viewWithText(container, activity.getString(R.string.txt_2)));
        assertNotNull(viewWithText(container, activity.getString(R.string.premium_access)));

        activity.onBackPressed();
        // From main, back leaves without showing any dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertResult(activity, false, PremiumActivity.RewardDialogType.WATERMARK);
    }

    @Test
    public void subscribeTapOpensTheStoreFlowWhichEndsUnpaid() {
        StoreAccount.addProduct("premium_monthly", "subs", "$1.99");
        StoreAccount.addProduct("premium_yearly", "subs", "$9.99");
        PremiumActivity activity = start(fromMain());
        ViewGroup container = activity.findViewById(R.id.premiumViewContainer);
        // The yearly product's price appears once both products are in the store.
        assertNotNull(viewWithText(container, "$9.99"));

        viewWithText(container, activity.getString(R.string.premium_subscribe)).performClick();
        // Runs the work the tap posts, so the store flow has been launched before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The flow is launched for the yearly id only; with no purchase added, no subscription
        // follows and the page stays open.
        assertEquals(Collections.singletonList("premium_yearly"), StoreAccount.getLaunchedFlows());
        assertFalse(((TMPApplication) activity.getApplication()).hasActiveSubscription());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lockedStickerBackOffersTheRewardAndTheAdClosesWithoutReward() {
        PremiumActivity activity = start(fromTattoo(PremiumActivity.RewardDialogType.STICKER));
        // Back from a locked sticker hides the premium container and shows the reward dialog in
        // its place.
        activity.onBackPressed();

        assertEquals(View.GONE, activity.findViewById(R.id.premiumViewContainer).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(viewWithText(root, activity.getString(R.string.useart)));
        // Watch now closes the dialog; with no ad reward granted here, the activity finishes
        // without a reward.
        viewWithText(root, activity.getString(R.string.watchnow)).performClick();

        assertFalse(dialog.isShowing());
        assertResult(activity, false, PremiumActivity.RewardDialogType.STICKER);
    }

    @Test
    public void watermarkRewardDialogNoThanksCloses() {
        PremiumActivity activity = start(fromTattoo(PremiumActivity.RewardDialogType.WATERMARK));
        activity.onBackPressed();

        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(viewWithText(root, activity.getString(R.string.remove_watermark)));
        // No thanks finishes with the same unrewarded result.
        viewWithText(root, activity.getString(R.string.no_thanks)).performClick();

        assertResult(activity, false, PremiumActivity.RewardDialogType.WATERMARK);
    }

    @Test
    public void subscriberLeavesWithoutTheRewardOffer() {
        PremiumActivity activity = start(fromTattoo(PremiumActivity.RewardDialogType.STICKER));
        // The purchase is added after the activity started, yet back still sees it, so the
        // subscription is checked when back is pressed.
        StoreAccount.addPurchase("premium_monthly", "subs");

        activity.onBackPressed();

        assertNull(ShadowDialog.getLatestDialog());
        assertResult(activity, false, PremiumActivity.RewardDialogType.STICKER);
    }

    @Test
    @Config(application = Application.class)
    public void withoutTheAppItShowsTheErrorDialogAndReportsByMail() {
        // The test's @Config swaps in a plain Application for TMPApplication; without
        // TMPApplication, the error dialog shows on start.
        PremiumActivity activity = start(fromMain());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error), ((TextView) dialog.findViewById(R.id.header_text)).getText().toString());

        // The no button opens a mail draft through ACTION_SENDTO, for a result with request code
        // 4444, addressed to the email_id string and with "ERROR CODE:4444" in the body.
        dialog.findViewById(R.id.no).performClick();
        ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        assertEquals(4444, mail.requestCode);
        assertEquals(activity.getString(R.string.email_id), mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.intent.getStringExtra(Intent.EXTRA_TEXT).contains("ERROR CODE:4444"));

        // When the mail app returns, the activity finishes with the same result as back from main.
        shadowOf(activity).receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
        assertResult(activity, false, PremiumActivity.RewardDialogType.WATERMARK);
    }
}
