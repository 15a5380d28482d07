/*
 * Robolectric tests for ShareActivity, the screen reached after the editor saves a picture. Before
 * each test a small PNG is written under Pictures/TattooActivity.SAVE_FOLDER and given a row in a
 * registered media provider. startFromEditor opens the activity with that row's URI and a "from"
 * extra, and tap clicks a view. Both then advance the main looper two seconds, so every click
 * falls outside the buttons' 1.5 s guard. The tests check the intents started, the dialogs shown,
 * view visibility and one stored preference, and include a launch with no picture at all.
 */
package com.torrolin.tattoomyphoto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.StoreAccount;
import com.torrolin.tattoomyphoto.R;
import com.torrolin.tattoomyphoto.scale.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    /**
     * Row URI returned by the insert in saveAPicture; startFromEditor sets it as the intent data,
     * so every launch in a test points at the same picture.
     */
    private Uri saved;

    /** A PNG saved where the device keeps pictures, with its MediaStore row. */
    @Before
    public void saveAPicture() throws Exception {
        // Reset before each test so account state from an earlier test does not carry over; the
        // share test expects the unsubscribed behaviour.
        StoreAccount.reset();
        host.FileProviderRoots.forget();
        // The "media" authority is the one MediaStore URIs use, so the insert below and the
        // activity's lookups of the row reach this provider.
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(media.MediaStoreProvider.class));
        // The showsTheSavedPicture test expects the dialog text to end with "Pictures :-> " plus
        // this folder name, and the share test expects the same folder in the shared content URI.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + TattooActivity.SAVE_FOLDER);
        dir.mkdirs();
        File png = new File(dir, "Image_1.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFCC3366);
        // try-with-resources closes the stream, so the whole file is written before the row
        // pointing at it is inserted.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        // The DATA column ties the MediaStore row to the file's absolute path.
        row.put(MediaStore.Images.Media.DATA, png.getAbsolutePath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        saved = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** As TattooActivity.onOpenShare starts it after a save. */
    private ShareActivity startFromEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.setData(saved);
        intent.putExtra("from", "TattooActivity");
        // setup() drives the activity through create, start and resume, so the image and the
        // saved-location dialog exist when this returns.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The buttons ignore taps within 1.5 s of the last accepted one, counted from boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /**
     * Advancing two seconds after the click runs any delayed work it posted, and the next tap
     * again clears the 1.5 s guard.
     */
    private static void tap(ShareActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void showsTheSavedPictureAndWhereItWasSaved() {
        ShareActivity activity = startFromEditor();
        SubsamplingScaleImageView image = activity.findViewById(R.id.image);
        assertTrue(image.hasImage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.msg)).getText().toString().endsWith("Pictures :-> " + TattooActivity.SAVE_FOLDER));
        // With the yes button gone, the saved-location dialog is only a notice.
        assertEquals(View.GONE, dialog.findViewById(R.id.yes).getVisibility());
    }

    @Test
    public void shareSendsThePictureWithTheTextWhenUnsubscribed() throws Exception {
        ShareActivity activity = startFromEditor();
        tap(activity, R.id.share);
        // Polls up to 100 rounds with a real 50 ms sleep between looper idles, about 5 s, because
        // the chooser can arrive after the tap's work finishes off the main thread; if it never
        // arrives, assertNotNull fails.
        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI under the app's own provider authority, with path
        // pictures/<encoded folder>/Image_1.png, not the MediaStore URI the activity received.
        assertEquals("content://com.torrolin.tattoomyphoto.provider/pictures/" + Uri.encode(TattooActivity.SAVE_FOLDER) + "/Image_1.png", stream.toString());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.torrolin.tattoomyphoto"));
    }

    @Test
    public void homeGoesBackToMainActivity() {
        ShareActivity activity = startFromEditor();
        tap(activity, R.id.home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masks the flags so the check passes whatever other flags are set alongside
        // FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowRatingMailsFeedbackAndIsNotAskedAgain() {
        ShareActivity activity = startFromEditor();
        // The rating panel is shown on a first launch.
        View panel = activity.findViewById(R.id.lay_helpFeedback);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tap(activity, R.id.lay_good);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_UseGood).getVisibility());
        tap(activity, R.id.lay_TabGood);

        // The mail is started for a result with request code 2299, the same code the store page
        // uses in the high-rating test.
        ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2299, mail.requestCode);
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        assertTrue(mail.intent.getData().toString().startsWith("mailto:feedback@example.com?"));
        // Even a cancelled mail result hides the panel.
        shadowOf(activity).receiveResult(mail.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, panel.getVisibility());

        // A second launch in the same test shows the panel hidden and the other-apps block shown
        // instead, so the rating choice outlasts the first activity instance.
        ShareActivity again = startFromEditor();
        assertEquals(View.GONE, again.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.moreAppAd_rel).getVisibility());
    }

    @Test
    public void highRatingOpensTheStorePage() {
        ShareActivity activity = startFromEditor();
        tap(activity, R.id.lay_excellent);
        tap(activity, R.id.lay_TabExcelent);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2299, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.torrolin.tattoomyphoto", store.intent.getDataString());
        // A high rating stores "feedBack" as true in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("feedBack", false));
    }

    @Test
    public void noPictureShowsAnErrorWhoseOkCloses() {
        // The intent carries no data, so there is no picture to show and an error dialog appears;
        // its yes button finishes the activity.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
