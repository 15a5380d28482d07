/*
 * Launches TattooActivity under Robolectric with a grey 600x400 PNG as its photo and drives its
 * tutorial overlay by sending touch events through the window, as a finger would. The tooltip
 * overlay is read as the last child of the window's decor view; when that child is not a
 * TooltipView, the overlay counts as gone. The first test walks every step in order, checking each
 * tooltip's text against its string resource and that the editor's own controls reacted, then
 * presses done and starts the activity again. The second test removes the help button, skips, and
 * expects a report dialog instead of the closing tooltip.
 */
package com.torrolin.tattoomyphoto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrolin.tattoomyphoto.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.tooltip.TooltipView;

/**
 * The editor's first start walks its tutorial; once finished, the next start shows none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooTutorialTest {

    /**
     * Set by start() and read by every helper below, so start() must run first in each test.
     */
    private TattooActivity activity;

    /**
     * sharedBitmap is static, so it outlives the activity; clearing it after each test keeps one
     * test's image from reaching the next.
     */
    @After
    public void clear() {
        TattooActivity.sharedBitmap = null;
    }

    /**
     * Each step prepares what the editor reads on start: the media provider, a photo file in the
     * cache, and an intent carrying its URI and crop points. After setup it waits for the
     * background image to be set, then settles so the tutorial's first tooltip is up before the
     * caller reads it.
     */
    private TattooActivity start() throws Exception {
        // Queries made through the content resolver to the "media" authority reach this provider
        // class.
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(media.MediaStoreProvider.class));
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // as MainActivity starts the editor after the crop
        Intent intent = new Intent(app, TattooActivity.class);
        intent.setData(Uri.fromFile(file));
        intent.putExtra("imageCropPoints", "0.0000,0.0000,1.0000,1.0000");
        activity = Robolectric.buildActivity(TattooActivity.class, intent).setup().get();
        // waitFor() both idles the main looper and sleeps in real time, so loading that finishes
        // on another thread still gets to post its result back.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.background_img)).getDrawable() != null);
        settle();
        return activity;
    }

    /**
     * Advances the main looper's clock by 1.6 s, running every task posted for that span, such as
     * delayed steps and animations.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    /**
     * At most 500 rounds, each running 20 ms of looper time and sleeping 10 ms of real time, so
     * about 10 s of looper time and 5 s of real time; the final assertion fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private TooltipView overlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TooltipView ? (TooltipView) last : null;
    }

    /**
     * Fails with a NullPointerException when no overlay is present, and with an assertion error
     * when the tooltip box is hidden.
     */
    private String shown() {
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.tooltip_layout).getVisibility());
        return ((TextView) overlay().findViewById(R.id.tooltip_title)).getText().toString();
    }

    private String text(int id) {
        return activity.getString(id);
    }

    /** DOWN and UP at the target's centre, or, when moving, DOWN, MOVE and UP drawn 20 px right. */
    private void touch(View target, boolean moving) {
        int[] loc = new int[2];
        target.getLocationOnScreen(loc);
        float x = loc[0] + target.getWidth() / 2f;
        float y = loc[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        int[] actions = moving ? new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}
                : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Each event is 50 ms after the one before it, and when moving each is 10 px further
            // right than the last. Dispatching to the decor view rather than to the target lets
            // the overlay, drawn on top, see the touch first.
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], x + (moving ? i * 10 : 0), y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            // Dispatch returns only after the event has been handled, so the event can go back to
            // the pool at once.
            event.recycle();
        }
        settle();
    }

    @Test
    public void firstStartWalksTheTutorialAndTheNextStartShowsNone() throws Exception {
        start();
        // actions and messages are paired by index and must follow the tutorial's own order, since
        // each loop round checks the tooltip now showing.
        String[] actions = {"TATTOO", "SELECT_TATTOO", "ADJUST_TATTOO", "ROTATE", "SCALE", "OPACITY",
                "TATTOO_OPACITY", "EDIT_TATTOO", "MOVE_CIRCLE", "ERASER", "ERASER_TOUCH"};
        int[] messages = {R.string.tutorial_des0, R.string.tutorial_des1, R.string.tutorial_des2,
                R.string.tutorial_des3, R.string.tutorial_des4, R.string.tutorial_des7, R.string.tutorial_des8,
                R.string.tutorial_des9, R.string.tutorial_des10, R.string.tutorial_des11, R.string.tutorial_des12};
        String drags = "ADJUST_TATTOO ROTATE SCALE TATTOO_OPACITY MOVE_CIRCLE ERASER_TOUCH";
        FrameLayout stickers = activity.findViewById(R.id.txt_stkr_rel);
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i], text(messages[i]), shown());
            touch(activity.findTutorialTarget(actions[i]), drags.contains(actions[i]));
            // These checks show the touches passed through the overlay to the editor: the first
            // opens the sticker panel, the second adds one sticker.
            if (i == 0) {
                assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_sticker).getVisibility());
            }
            if (i == 1) {
                assertEquals(1, stickers.getChildCount());
            }
        }
        // The closing tooltip joins two strings with a newline, and offers no skip.
        assertEquals(text(R.string.tutorial_msg_help) + "\n" + text(R.string.tutorial_click_done), shown());
        assertEquals(View.GONE, overlay().findViewById(R.id.tooltip_skip).getVisibility());

        overlay().findViewById(R.id.tooltip_done).performClick();
        settle();
        assertNull(overlay());
        // The default is true, so this passes only when false was actually stored.
        assertFalse(activity.getSharedPreferences(TattooActivity.PREFS, 0).getBoolean("NEED_TO_SHOW_TUTORIAL", true));

        // Preferences persist within the test, so the second start reads the stored false and
        // shows no overlay.
        activity.finish();
        start();
        assertNull(overlay());
    }

    @Test
    public void finalStepWithoutItsTargetEndsInTheReportDialog() throws Exception {
        start();
        activity.findViewById(R.id.btn_help).setVisibility(View.GONE);
        overlay().findViewById(R.id.tooltip_skip).performClick();
        // the helper looks for the target for two seconds
        settle();
        // Each settle is 1.6 s, so two together pass the helper's two-second search.
        settle();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        assertEquals(text(R.string.report_us), ((Button) report.findViewById(R.id.yes)).getText().toString());
        assertNull(overlay());
        // The flag stays true, so the tutorial would show again on the next start.
        assertTrue(activity.getSharedPreferences(TattooActivity.PREFS, 0).getBoolean("NEED_TO_SHOW_TUTORIAL", true));
    }
}
