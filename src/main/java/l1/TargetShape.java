package l1;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * The outline of a tutorial target, in the target's own unscaled size.
 */
public interface TargetShape {
    /**
     * Draws the shape with paint at topLeft, scaled and then rotated about topLeft.
     */
    void draw(Canvas canvas, PointF topLeft, Paint paint, float rotation, float scaleX, float scaleY);

    int getWidth();

    int getHeight();
}
