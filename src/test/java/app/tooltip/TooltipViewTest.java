package app.tooltip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tutorial.TutorialHelperTest.HostActivity;
import tutorialmodel.TutorialStep;
import tutorialmodel.TutorialTrigger;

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
        int cx = loc[0] + target.getLeft() + target.getWidth() / 2;
        int cy = loc[1] + target.getTop() + target.getHeight() / 2;
        int half = target.getWidth() / 2;
        // Beyond the unrotated square's bottom edge but inside the rotated one: seen through the hole.
        assertEquals(Color.GREEN, shot.getPixel(cx, cy + half + 8));
        // Inside the unrotated square's corner but outside the rotated one: dimmed white.
        int corner = shot.getPixel(cx + half - 4, cy + half - 4);
        assertTrue(Integer.toHexString(corner), Color.red(corner) < 128 && Color.red(corner) > 40);
        // Far from the target: dimmed white.
        assertEquals(corner, shot.getPixel(5, decor.getHeight() - 5));
    }
}
