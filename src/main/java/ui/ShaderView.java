package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.sticker.DensityUtil;

/**
 * Magnifier lens of the eraser: while a finger erases, a round lens near the top of the screen
 * shows the spot under the finger enlarged, with the brush ring drawn at its centre.
 */
public class ShaderView extends View {
    private Paint shaderPaint;
    private int brushRadius;
    private boolean onLeft = true;
    private boolean flipped;
    private float rotation;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShaderView(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
    }

    /**
     * shaderPaint already maps the touched spot to 75 dp from the top and from the chosen side
     * (onLeft: left side). The lens shows while touching and hides when the finger lifts.
     */
    public void updateMagnifier(Paint shaderPaint, int radius, boolean touching, boolean onLeft, boolean flipped, float rotation) {
        this.shaderPaint = shaderPaint;
        this.brushRadius = radius;
        this.onLeft = onLeft;
        this.flipped = flipped;
        this.rotation = rotation;
        setVisibility(touching ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shaderPaint == null) {
            return;
        }
        float offset = DensityUtil.dpToPx(getContext(), 75);
        float cx = onLeft ? offset : getResources().getDisplayMetrics().widthPixels - offset;
        float cy = offset;
        float lensRadius = DensityUtil.dpToPx(getContext(), 70);
        canvas.save();
        if (flipped) {
            canvas.scale(-1f, 1f, cx, cy);
        }
        // The spot is drawn in the sticker's own frame; turn it as the sticker is turned.
        canvas.rotate(rotation, cx, cy);
        canvas.drawCircle(cx, cy, lensRadius, shaderPaint);
        canvas.restore();
        ringPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, lensRadius, ringPaint);
        ringPaint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, brushRadius, ringPaint);
    }
}
