// Stand-in for uz.shift.colorpicker.LineColorPicker (not served): a row of colour cells; a touch
// selects the cell under the finger and reports its colour.
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws equal-width cells, the selected one full height and others inset by a sixth of the height;
 * a finger lift picks cell x*count/width, clamped to the row, notifies the listener, and setColors
 * reselects the first cell.
 */
public class LineColorPicker extends View {

    private int[] colors = {Color.WHITE};
    private int selected = 0;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineColorPicker(Context context) {
        super(context);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        selected = 0;
        invalidate();
    }

    /** Selects the cell holding this colour; a colour not in the row leaves the selection. */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                setSelectedColorPosition(i);
                return;
            }
        }
    }

    public void setSelectedColorPosition(int position) {
        selected = position;
        invalidate();
    }

    public int getColor() {
        return colors[selected];
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int position = (int) (event.getX() * colors.length / getWidth());
            position = Math.max(0, Math.min(colors.length - 1, position));
            setSelectedColorPosition(position);
            if (listener != null) listener.onColorChanged(colors[position]);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            float inset = i == selected ? 0 : getHeight() / 6f;
            canvas.drawRect(i * cell, inset, (i + 1) * cell, getHeight() - inset, paint);
        }
    }
}
