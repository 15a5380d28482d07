/*
 * Tests the eyedropper screen, which reads its picture from the static TattooActivity.sharedBitmap
 * rather than from the Intent. With a one-colour picture set, a touch followed by the done button
 * returns that pixel's colour, along with the "way" and position extras from the start Intent.
 * With no picture, the screen closes at once with RESULT_CANCELED.
 */
package com.torrolin.tattoomyphoto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.torrolin.tattoomyphoto.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickColorImageActivityTest {

    @After
    public void clear() {
        // Resets the static picture after each test, so the no-picture test never sees one left
        // behind by another test.
        TattooActivity.sharedBitmap = null;
    }

    private Intent startIntent() {
        // as TattooActivity's eyedropper button builds it
        return new Intent(RuntimeEnvironment.getApplication(), PickColorImageActivity.class)
                .putExtra("way", "stkr").putExtra("visiPosition", 1).putExtra("color", Color.WHITE);
    }

    @Test
    public void aTouchedPixelIsReturned() {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(20, 120, 220));
        TattooActivity.sharedBitmap = picture;
        PickColorImageActivity activity = Robolectric.buildActivity(PickColorImageActivity.class, startIntent()).setup().get();
        // Lets the delayed work posted during setup run before the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View base = activity.findViewById(R.id.img_base);
        // Every pixel has the same colour, so wherever (30, 30) lands on the picture, the answer
        // is the same.
        base.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
        activity.findViewById(R.id.img_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Color.rgb(20, 120, 220), result.getIntExtra("pixel", 0));
        // The start extra "visiPosition" comes back under "visiblePosition", and "way" is returned
        // unchanged.
        assertEquals(1, result.getIntExtra("visiblePosition", 0));
        assertEquals("stkr", result.getStringExtra("way"));
    }

    @Test
    public void withoutAPictureTheScreenClosesWithoutAResult() {
        PickColorImageActivity activity = Robolectric.buildActivity(PickColorImageActivity.class, startIntent()).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
