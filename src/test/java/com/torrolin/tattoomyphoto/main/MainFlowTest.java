/*
 * Runs the whole path from the home screen's camera button to "my creations" under Robolectric.
 * The test stands in for the camera app and passes each started Intent by hand to a built
 * activity. The photo is written through the FileProvider Uri, cropped with the full frame, given
 * one sticker in TattooActivity and saved. The editor then starts ShareActivity, and the gallery
 * lists exactly that picture and shares the same Uri when it is tapped.
 */
package com.torrolin.tattoomyphoto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.torrolin.tattoomyphoto.main.TattooActivityTest.settle;
import static com.torrolin.tattoomyphoto.main.TattooActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.tattoomyphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFlowTest {
    @Before
    public void forgetFileProviderRoots() throws Exception {
        host.FileProviderRoots.forget();
    }


    private static MainActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home buttons ignore taps within 1.5 s of the last accepted one, counted from boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    /** The whole way: camera, crop, editor, a sticker, save, share, and "my creations" lists it. */
    @Test
    public void cameraPhotoGoesThroughCropAndEditorToShareAndMyCreations() throws Exception {
        // Registered before the editor saves, so the saved picture lands where the gallery later
        // queries.
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(media.MediaStoreProvider.class));
        MainActivity main = home();
        main.findViewById(R.id.lay_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(906, camera.requestCode);

        // The camera app writes its photo through the FileProvider Uri and answers OK.
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF8844CC);
        // The camera Intent carries the output Uri in MediaStore.EXTRA_OUTPUT, and the JPEG is
        // written there through the content resolver.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera answers OK with no data; the photo is found through the file it wrote.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1913, crop.requestCode);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen gets the file Uri of temp.jpg in the external cache, which is the file
        // the output Uri above wrote to.
        assertEquals(Uri.fromFile(new File(main.getExternalCacheDir(), "temp.jpg")), crop.intent.getData());

        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // Done is tapped with no drag, so the frame stays whole and comes back as 0,0,1,1 below.
        cropActivity.findViewById(R.id.crop_done).performClick();
        // The crop screen's own result code and Intent are fed back to MainActivity as the answer
        // to request code 1913.
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());

        // The editor is started without a request code and carries the crop's Uri and points.
        Intent editorIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(TattooActivity.class.getName(), editorIntent.getComponent().getClassName());
        assertEquals(crop.intent.getData(), editorIntent.getData());
        assertEquals("0.0000,0.0000,1.0000,1.0000", editorIntent.getStringExtra("imageCropPoints"));

        shadowOf(main).clearNextStartedActivities();
        // Written before the editor is built, so the editor starts with NEED_TO_SHOW_TUTORIAL
        // already false.
        main.getSharedPreferences(TattooActivity.PREFS, 0).edit().putBoolean("NEED_TO_SHOW_TUTORIAL", false).commit();
        TattooActivity editor = Robolectric.buildActivity(TattooActivity.class, editorIntent).setup().get();
        // The background image is set asynchronously, so the test waits until it is in place
        // before any tap.
        waitFor(() -> ((ImageView) editor.findViewById(R.id.background_img)).getDrawable() != null);
        settle();
        editor.findViewById(R.id.lay_Tattoo).performClick();
        settle();
        // The first page of styleAdapter holds the sticker grid; tapping its first cell adds one
        // sticker view to txt_stkr_rel.
        RecyclerView grid = editor.styleAdapter.getFragment(0).getView().findViewById(R.id.recyclerView_tattoo);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.txt_stkr_rel)).getChildCount());
        editor.findViewById(R.id.btn_done).performClick();
        // Saving completes after the tap returns, so the test waits until an activity start is
        // pending before taking it.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // The share screen stays open when given the saved picture's Intent.
        assertFalse(shareActivity.isFinishing());

        settle();
        main.findViewById(R.id.lay_mycreation).performClick();
        Intent creations = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), creations.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, creations).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView saved = gallery.findViewById(R.id.gallery_grid);
        // Only the editor's save went to the gallery's folder, so exactly one item is listed.
        assertEquals(1, saved.getAdapter().getItemCount());
        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail_image).performClick();
        // The thumbnail's share Intent carries the same Uri the editor passed to ShareActivity.
        assertEquals(share.getData(), shadowOf(gallery).getNextStartedActivity().getData());
    }
}
