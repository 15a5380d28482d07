/*
 * A small host activity places three views at fixed positions, keyed by action name, builds a
 * TutorialHelper over them, answers its target lookups, counts finishes and records errors. Each
 * test passes its steps plus a final DONE step, shows the helper, idles, and reads the tooltip
 * overlay from the top of the decor view. One test skips straight to the final step and finishes;
 * the other checks that a step marked not required, whose target is never found, is passed over
 * with no error once the helper's retries run out.
 */
package tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrolin.tattoomyphoto.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.tooltip.TooltipView;
import tutorialmodel.TutorialStep;
import tutorialmodel.TutorialTrigger;

/**
 * Drives TutorialHelper the way the editor does: builder chain, setSteps with a final DONE step,
 * show, and a host that resolves action names to its views.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialHelperTest {

    /**
     * Passed to TutorialHelper.create as the activity, the listener and the callback.
     */
    public static class HostActivity extends Activity implements TutorialListener, TutorialCallback {
        /**
         * Unknown names, such as "NOWHERE", get null from findTutorialTarget.
         */
        public final Map<String, View> targets = new HashMap<>();
        /**
         * The last step reported as failed; null means no error so far.
         */
        TutorialStep error;
        /**
         * Counts finish calls, so a test can check the tutorial finished exactly once.
         */
        int finished;
        public TutorialHelper helper;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // Each target is 100x60, so TAP spans x 20 to 120 and DRAG x 180 to 280 on one row,
            // with HELP above at (20, 20); none overlap.
            addTarget(root, "TAP", 20, 300);
            addTarget(root, "DRAG", 180, 300);
            addTarget(root, "HELP", 20, 20);
            setContentView(root);
            // Built in onCreate, so the helper exists once setup() returns and tests can call
            // setSteps at once.
            helper = TutorialHelper.create(this, this, this)
                    .setFontName("STRYDE-REGULAR_0.OTF")
                    .setTextSize(20)
                    .setSubtextSize(12)
                    .setDimAlpha(1f)
                    .setTextLayoutBackground("tutorial_text_layout_bg")
                    .setButtonBackground("control_button_bg")
                    .build();
        }

        private void addTarget(FrameLayout root, String name, int x, int y) {
            View view = new View(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 60);
            params.leftMargin = x;
            params.topMargin = y;
            root.addView(view, params);
            targets.put(name, view);
        }

        @Override
        public View findTutorialTarget(String action) {
            return targets.get(action);
        }

        @Override
        public void onTutorialFinished() {
            finished++;
        }

        @Override
        public void onTutorialError(TutorialStep step) {
            // The helper is reset before the step is recorded, so the overlay is gone when the
            // test reads the error.
            helper.reset();
            error = step;
        }
    }

    private HostActivity activity;
    private TutorialStep tap;
    private TutorialStep drag;
    private TutorialStep done;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        tap = new TutorialStep("TAP", TutorialTrigger.CLICK, false, true, "tap it");
        drag = new TutorialStep("DRAG", TutorialTrigger.TOUCH, true, true, "drag it");
        done = new TutorialStep("HELP", TutorialTrigger.DONE, false, true, "help restarts it");
    }

    private void start(TutorialStep... steps) {
        ArrayList<TutorialStep> list = new ArrayList<>();
        for (TutorialStep s : steps) list.add(s);
        activity.helper.setSteps(list, done);
        // The 250 ms idle lets the overlay attach and show its first tooltip before the test reads
        // it.
        activity.helper.show();
        idle(250);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private TooltipView overlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TooltipView ? (TooltipView) last : null;
    }

    private String shownText() {
        TooltipView overlay = overlay();
        View tooltip = overlay.findViewById(R.id.tooltip_layout);
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        return ((TextView) overlay.findViewById(R.id.tooltip_title)).getText().toString();
    }

    private void click(int id) {
        // Asserting visibility first makes the test fail instead of clicking a button a user could
        // not see.
        assertEquals(View.VISIBLE, overlay().findViewById(id).getVisibility());
        overlay().findViewById(id).performClick();
        idle(250);
    }

    @Test
    public void skipGoesToTheFinalStep() {
        start(tap, drag);
        click(R.id.tooltip_skip);
        assertEquals("help restarts it", shownText());
        click(R.id.tooltip_done);
        // The done button ends the tutorial with one finish call and no error.
        assertEquals(1, activity.finished);
        assertNull(activity.error);
    }

    @Test
    public void stepNotRequiredWithoutTargetIsPassedOver() {
        TutorialStep optional = new TutorialStep("NOWHERE", TutorialTrigger.CLICK, false, true, "lost");
        optional.setRequired(false);
        start(optional, drag);
        // Waits through every retry the helper makes, plus 250 ms for the next step to show.
        idle(TutorialHelper.RETRY_DELAY_MS * TutorialHelper.MAX_ATTEMPTS + 250);
        assertNull(activity.error);
        assertEquals("drag it", shownText());
    }
}
