/*
 * Robolectric tests of the tutorial overlay that the host activity's helper adds to the window.
 * One test draws the whole window to a bitmap and reads pixels around a rotated target. One checks
 * that a step's arrow animator stops when the run restarts and when Next is tapped. One sends raw
 * touches through the window to see which reach the target under a long-press step. Each test
 * gives the helper its steps, calls show() and idles the main looper before checking, and finds
 * the overlay as the decor view's last child.
 */
package app.tooltip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torrolin.tattoomyphoto.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import tutorial.TutorialHelperTest.HostActivity;
import tutorialmodel.TutorialStep;
import tutorialmodel.TutorialTrigger;

/**
 * NATIVE graphics mode makes decor.draw produce real pixels, which the first test reads back with
 * getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TooltipViewTest {

    @Test
    public void overlayDimsTheWindowAndCutsTheRotatedTargetOut() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        root.setBackgroundColor(Color.WHITE);
        View target = activity.targets.get("DRAG");
        target.setBackgroundColor(Color.GREEN);
        // Setting the height to the width makes the target a square; the new size only takes
        // effect once the looper runs a layout pass, which the idle after show() allows.
        target.getLayoutParams().height = target.getWidth();
        target.requestLayout();
        target.setRotation(45f);
        ArrayList<TutorialStep> steps = new ArrayList<>();
        steps.add(new TutorialStep("DRAG", TutorialTrigger.TOUCH, false, false, "drag it"));
        activity.helper.setSteps(steps, null);
        activity.helper.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));

        int[] loc = new int[2];
        root.getLocationInWindow(loc);
        // Centre in window coordinates is the content root's window offset plus the target's
        // unrotated box in its parent. Rotation turns about the default pivot at the view's
        // centre, so the centre does not move.
        int cx = loc[0] + target.getLeft() + target.getWidth() / 2;
        int cy = loc[1] + target.getTop() + target.getHeight() / 2;
        // A rotated square reaches half times √2 from its centre along the axes. With half = 50,
        // the hole extends 70 px below the centre, so the probe at 58 px lands inside it. The
        // corner probe has dx + dy = 92, above 70.7, so it lands outside the hole.
        int half = target.getWidth() / 2;
        // Beyond the unrotated square's bottom edge but inside the rotated one: seen through the hole.
        assertEquals(Color.GREEN, shot.getPixel(cx, cy + half + 8));
        // Inside the unrotated square's corner but outside the rotated one: dimmed white.
        int corner = shot.getPixel(cx + half - 4, cy + half - 4);
        // White dimmed by the overlay must have a red channel strictly between 40 and 128; the hex
        // colour is the failure message.
        assertTrue(Integer.toHexString(corner), Color.red(corner) < 128 && Color.red(corner) > 40);
        // Far from the target: dimmed white.
        assertEquals(corner, shot.getPixel(5, decor.getHeight() - 5));
    }

    /**
     * Builds a fresh host activity and gives its helper a one-step list, without showing it yet.
     */
    private static HostActivity host(TutorialStep step) {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ArrayList<TutorialStep> steps = new ArrayList<>();
        steps.add(step);
        activity.helper.setSteps(steps, null);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Assumes the overlay is the decor view's last child; the cast fails if anything was added
     * after it.
     */
    private static TooltipView overlay(HostActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return (TooltipView) decor.getChildAt(decor.getChildCount() - 1);
    }

    @Test
    public void theSweepingArrowStopsWhenTheRunRestartsOrItsStepEnds() {
        HostActivity activity = host(new TutorialStep("DRAG", TutorialTrigger.NEXT, true, false, "drag it"));
        // no frames, so an animator runs until something ends it
        ShadowChoreographer.setPaused(true);
        activity.helper.show();
        idle(200);
        // The animator is read straight from the overlay's field while the run is showing.
        ObjectAnimator first = overlay(activity).arrowAnimator;
        assertTrue(first.isRunning());

        // A second show() restarts the run, and the first animator must stop at once, before any
        // idling.
        activity.helper.show();
        assertFalse(first.isRunning());
        idle(200);
        // The overlay is looked up again after the restart, so the check holds whether show()
        // reused the view or replaced it.
        ObjectAnimator second = overlay(activity).arrowAnimator;
        overlay(activity).findViewById(R.id.tooltip_next).performClick();
        assertFalse(second.isRunning());
    }

    @Test
    public void aShortOrCancelledPressUnderALongPressStepEndsTheTargetsGesture() {
        HostActivity activity = host(new TutorialStep("DRAG", TutorialTrigger.LONG_PRESS, false, false, "hold it"));
        activity.helper.show();
        idle(250);
        View target = activity.targets.get("DRAG");
        List<Integer> got = new ArrayList<>();
        // The listener returns the result of List.add, which is true, so the target consumes every
        // event that reaches it.
        target.setOnTouchListener((v, e) -> got.add(e.getActionMasked()));
        int[] loc = new int[2];
        target.getLocationInWindow(loc);
        // The point is 10 px inside the target's top-left corner, in window coordinates, because
        // events enter at the decor view.
        float x = loc[0] + 10;
        float y = loc[1] + 10;

        // a short tap, a press that is cancelled, then a drag that starts beside the target
        View decor = activity.getWindow().getDecorView();
        float[][] events = {{MotionEvent.ACTION_DOWN, x, y}, {MotionEvent.ACTION_UP, x, y},
                {MotionEvent.ACTION_DOWN, x, y}, {MotionEvent.ACTION_CANCEL, x, y},
                {MotionEvent.ACTION_DOWN, x, y + 100}, {MotionEvent.ACTION_MOVE, x, y + 90}};
        for (float[] e : events) {
            long now = SystemClock.uptimeMillis();
            // Down time and event time are both now, and metaState is 0; the action is cast back
            // from the float row.
            MotionEvent event = MotionEvent.obtain(now, now, (int) e[0], e[1], e[2], 0);
            decor.dispatchTouchEvent(event);
            event.recycle();
        }

        // Only the tap and the cancelled press reach the target; the drag that begins 100 px lower
        // never does.
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL), got);
    }
}
