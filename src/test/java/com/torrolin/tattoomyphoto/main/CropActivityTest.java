/*
 * Tests the crop screen and the photo decoding it relies on. writeCameraPhoto writes a one-colour
 * JPEG and, when asked, tags it with an EXIF orientation. startCrop opens CropActivity on that Uri
 * with the "from" extra, and touch sends single-pointer events to the CropView. The tests cover
 * the scaling and rotation of the decoded bitmap, the crop frame returned after a drag, and the
 * results for back and for an empty file.
 */
package com.torrolin.tattoomyphoto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.exifinterface.media.ExifInterface;
import org.robolectric.RuntimeEnvironment;

import com.torrolin.tattoomyphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.media2.ImageUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /** Writes a width x height JPEG to the external cache's temp.jpg, as the camera does. */
    static File writeCameraPhoto(int width, int height, int orientation) throws Exception {
        // Every call writes the same file name, so a later call replaces the photo written by an
        // earlier one.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "temp.jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written after compressing, by reopening the saved file; with a
        // normal orientation the JPEG is left without the tag.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    private static ActivityController<CropActivity> startCrop(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        intent.setData(uri);
        intent.putExtra("from", "main");
        return Robolectric.buildActivity(CropActivity.class, intent).setup();
    }

    private static void touch(CropActivity.CropView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The last argument is the meta state; obtain takes an event from a pool, and recycle
        // hands it back after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void decodeKeepsPhotoUprightAndWithinSize() throws Exception {
        // A 400 x 200 photo turned 90 degrees is 200 x 400 upright; limiting it to 100 scales the
        // longer side to 100, which gives 50 x 100.
        File photo = writeCameraPhoto(400, 200, ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap bitmap = ImageUtils.decodeBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(photo), 100);
        assertEquals(50, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
    }

    @Test
    public void confirmReturnsUriAndDraggedFrame() throws Exception {
        Uri uri = Uri.fromFile(writeCameraPhoto(400, 400, ExifInterface.ORIENTATION_NORMAL));
        ActivityController<CropActivity> controller = startCrop(uri);
        CropActivity activity = controller.get();
        CropActivity.CropView view = activity.findViewById(R.id.crop_view);
        assertTrue(view.getWidth() > 0);
        // The square photo fills the view's width and is centred; drag its left-top corner a
        // quarter of the way in.
        float size = Math.min(view.getWidth(), view.getHeight());
        float left = (view.getWidth() - size) / 2f;
        float top = (view.getHeight() - size) / 2f;
        // Touches one pixel inside the photo's left-top corner and drags it a quarter of the
        // photo's side, so the frame's left and top move to 0.25 of the width and height while
        // right and bottom stay at 1.
        touch(view, MotionEvent.ACTION_DOWN, left + 1, top + 1);
        touch(view, MotionEvent.ACTION_MOVE, left + 1 + size / 4, top + 1 + size / 4);
        touch(view, MotionEvent.ACTION_UP, left + 1 + size / 4, top + 1 + size / 4);

        activity.findViewById(R.id.crop_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(uri, result.getData());
        // The points come back as left, top, right and bottom fractions, each with four decimals.
        assertEquals("0.2500,0.2500,1.0000,1.0000", result.getStringExtra("imageCropPoints"));
    }

    @Test
    public void backReturnsNothing() throws Exception {
        Uri uri = Uri.fromFile(writeCameraPhoto(300, 200, ExifInterface.ORIENTATION_NORMAL));
        CropActivity activity = startCrop(uri).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void unreadablePhotoAnswersWithoutDataSoTheCallerShowsItsError() throws Exception {
        // captureImageFromCamera leaves an empty temp.jpg when the camera writes nothing.
        File empty = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "temp.jpg");
        // Creates a zero-length file, which cannot be decoded as an image.
        new FileOutputStream(empty).close();
        CropActivity activity = startCrop(Uri.fromFile(empty)).get();
        assertTrue(activity.isFinishing());
        // The screen still answers RESULT_OK, but with an Intent that has no data Uri.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getData());
    }

    /**
     * Lets the shadowOf(activity) calls above resolve to a ShadowActivity without a static import.
     */
    private static org.robolectric.shadows.ShadowActivity shadowOf(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity);
    }
}
