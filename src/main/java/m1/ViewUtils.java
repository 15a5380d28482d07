package m1;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

/**
 * Pixel sizes and the on-screen rotation and scale of a view, which add up over its ancestors
 * (a handle inside a rotated, scaled sticker turns and grows with it).
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sum of the rotations of the view and its ancestors, in degrees.
     */
    public static float getRotation(View view) {
        float rotation = 0f;
        for (View v = view; v != null; v = parentOf(v)) {
            rotation += v.getRotation();
        }
        return rotation;
    }

    /**
     * Products of scaleX and scaleY of the view and its ancestors.
     */
    public static float[] getScale(View view) {
        float[] scale = {1f, 1f};
        for (View v = view; v != null; v = parentOf(v)) {
            scale[0] *= v.getScaleX();
            scale[1] *= v.getScaleY();
        }
        return scale;
    }

    private static View parentOf(View view) {
        ViewParent parent = view.getParent();
        return parent instanceof View ? (View) parent : null;
    }
}
