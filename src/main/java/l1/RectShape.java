/*
 * Draws a rectangle of the stored width and height on a canvas moved to topLeft. Rotation and
 * scale therefore pivot on that corner, not on the centre.
 */
package l1;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A rectangle of the target's size.
 */
public class RectShape implements TargetShape {
    private final int width;
    private final int height;

    public RectShape(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas, PointF topLeft, Paint paint, float rotation, float scaleX, float scaleY) {
        // save and restore bracket the transforms, so the canvas matrix is back as it was for
        // whatever draws next.
        canvas.save();
        canvas.translate(topLeft.x, topLeft.y);
        canvas.rotate(rotation);
        canvas.scale(scaleX, scaleY);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
