/*
 * Tests the home screen: the permission dialog and its retry through the app's settings, the 1.5 s
 * guard on the home buttons, and gallery picks going on to cropping. It also covers the premium
 * button and its label, the privacy link and the exit dialog. home grants all three permissions
 * before the activity is built, then moves the looper's clock past the guard, so each test that
 * uses it starts with working buttons. Tests that build MainActivity themselves go through the
 * permission dialog first.
 */
package com.torrolin.tattoomyphoto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.StoreAccount;
import com.fennotro.mediapicker.media_activity.MainPickerActivity;
import com.torrolin.tattoomyphoto.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        StoreAccount.reset();
        host.FileProviderRoots.forget();
    }

    private static MainActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitPastClickGuard();
        return main;
    }

    private static void waitPastClickGuard() {
        // Two seconds of looper time is past the buttons' 1.5 s window, counted from boot, so the
        // next tap is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void permissionDialogAsksUntilAllAreGrantedThenTheButtonsWork() {
        // No permissions are granted here, so setup shows the permission dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The settings button is hidden on the first ask.
        assertEquals(View.GONE, dialog.findViewById(R.id.settings).getVisibility());
        dialog.findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1921, request.requestCode);

        // Denied: the dialog comes back with the settings button, which opens the app's settings.
        main.onRequestPermissionsResult(1921, PERMISSIONS, new int[]{-1, -1, -1});
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.settings).getVisibility());
        again.findViewById(R.id.settings).performClick();
        // The settings screen is started for a result with request code 1922, the code the next
        // test answers.
        assertEquals(1922, shadowOf(main).getNextStartedActivityForResult().requestCode);

        shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
        // 0 is PackageManager.PERMISSION_GRANTED, just as -1 above is PERMISSION_DENIED; here all
        // three are reported granted.
        main.onRequestPermissionsResult(1921, PERMISSIONS, new int[]{0, 0, 0});
        waitPastClickGuard();
        // Drops the intents started earlier, so the lookup below sees only what the camera tap
        // starts, expected under request code 906.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.lay_camera).performClick();
        assertEquals(906, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void grantingEverythingInTheSettingsScreenEnablesTheButtons() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
        // Returning from the settings screen with the permissions now held is enough to enable the
        // buttons, even with RESULT_CANCELED and no data.
        main.onActivityResult(1922, Activity.RESULT_CANCELED, null);
        waitPastClickGuard();
        main.findViewById(R.id.lay_camera).performClick();
        assertEquals(906, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void galleryPickIsCroppedAndClicksWithinTheGuardAreIgnored() {
        MainActivity main = home();
        main.findViewById(R.id.lay_gallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1911, picker.requestCode);
        assertEquals(MainPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        // This tap comes right after the gallery button, inside the guard window, so nothing is
        // started.
        main.findViewById(R.id.lay_mycreation).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        Uri picked = Uri.parse("content://media/external/images/media/2");
        ArrayList<Uri> list = new ArrayList<>();
        list.add(picked);
        // The picker returns its Uris as a parcelable list under "imageUriList"; the picked Uri
        // goes on to CropActivity under request code 1913, with "from" set to "main".
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("imageUriList", list));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1913, crop.requestCode);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getData());
        assertEquals("main", crop.intent.getStringExtra("from"));
    }

    @Test
    public void premiumOpensWithoutRewardAndTheLabelFollowsTheSubscription() {
        MainActivity main = home();
        TextView label = main.findViewById(R.id.txt_gopremium);
        // Keeps the label text an unpaid user sees, to compare against after onResume.
        String unpaid = label.getText().toString();
        main.findViewById(R.id.btn_premium).performClick();
        ShadowActivity.IntentForResult premium = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1111, premium.requestCode);
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // The default passed is true, so reading false proves the extra was set to false.
        assertFalse(premium.intent.getBooleanExtra("showRewardVideoDialog", true));

        // The label is checked after each direct onResume call: it is unchanged with no purchase,
        // and shows managePurchase after a "subs" purchase of the monthly_subs id.
        main.onResume();
        assertEquals(unpaid, label.getText().toString());
        StoreAccount.addPurchase(main.getString(R.string.monthly_subs), "subs");
        main.onResume();
        assertEquals(main.getString(R.string.managePurchase), label.getText().toString());
    }

    @Test
    public void privacyOpensThePolicyAndBackAsksBeforeLeaving() {
        MainActivity main = home();
        main.findViewById(R.id.btn_privacy).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(main.getString(R.string.privacy_policy), view.getDataString());

        // Back shows the exit dialog instead of finishing the activity.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(main.isFinishing());
        // "yes" is the button that stays: it closes the dialog.
        exit.findViewById(R.id.yes).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }
}
