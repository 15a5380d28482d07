/*
 * Turns raw touch events into moving, scaling and rotating a sticker view. Every event goes to the
 * rotation detector first, and its onRotated callback sets the bound view's rotation. onTouch then
 * drags the view itself for one finger and reports span ratios for two fingers. Finger positions
 * are mapped into parent coordinates, so deltas stay steady while the view moves under the finger.
 * bind must be called before any rotation is reported, since onRotated uses the bound view.
 */
package app.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.sticker.RotationGestureDetector;

/**
 * Touch listener of a sticker: one finger drags the view, two fingers pinch (reported to the
 * callback as the span ratio since the previous event) and turn it.
 */
public class TouchHandler implements View.OnTouchListener, RotationGestureDetector.RotationListener {

    public interface TouchCallback {
        void onScaleChanged(float scale);

        void onTouchDown(View view);

        void onTouchUp(View view);

        void onTouchMove(View view);
    }

    private final TouchCallback callback;
    private final RotationGestureDetector rotationDetector;
    private View view;
    /**
     * -1 means no finger is tracked, so a move finds no pointer index for it and is ignored.
     */
    private int activePointerId = -1;
    private float lastX;
    private float lastY;
    /**
     * 0 means there is no earlier span; a scale is reported only when both the earlier and the
     * current span are positive.
     */
    private float lastSpan;

    public TouchHandler(Context context, TouchCallback callback) {
        this.callback = callback;
        this.rotationDetector = new RotationGestureDetector(this);
    }

    public View.OnTouchListener bind(View view) {
        this.view = view;
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event before the switch, including the ones handled below.
        rotationDetector.handleTouch(v, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                track(v, event, 0);
                callback.onTouchDown(v);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting span, so the first two-finger move gives a ratio against
                // it: a span of 200 that grows to 220 reports 1.1.
                lastSpan = span(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                // While two or more fingers are down the view is not dragged, and the span is
                // measured only between pointers 0 and 1.
                if (event.getPointerCount() >= 2) {
                    float span = span(v, event);
                    if (lastSpan > 0 && span > 0) {
                        callback.onScaleChanged(span / lastSpan);
                    }
                    lastSpan = span;
                } else {
                    int index = event.findPointerIndex(activePointerId);
                    if (index >= 0) {
                        // The parent-space delta moves the view directly: a finger going from
                        // (100, 50) to (110, 45) shifts the view by +10 and -5.
                        float[] point = toParent(v, event, index);
                        v.setX(v.getX() + point[0] - lastX);
                        v.setY(v.getY() + point[1] - lastY);
                        lastX = point[0];
                        lastY = point[1];
                    }
                }
                callback.onTouchMove(v);
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The drag goes on with a finger that stays down.
                int up = event.getActionIndex();
                for (int i = 0; i < event.getPointerCount(); i++) {
                    if (i != up) {
                        track(v, event, i);
                        break;
                    }
                }
                // Cleared so the next move is not compared with a span that included the lifted
                // finger.
                lastSpan = 0;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                lastSpan = 0;
                callback.onTouchUp(v);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void onRotated(RotationGestureDetector rotationDetector) {
        // Rotates the view given to bind, not the view that got the event.
        view.setRotation(rotationDetector.getRotation());
    }

    private void track(View v, MotionEvent event, int index) {
        activePointerId = event.getPointerId(index);
        float[] point = toParent(v, event, index);
        lastX = point[0];
        lastY = point[1];
    }

    private float span(View v, MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float[] a = toParent(v, event, 0);
        float[] b = toParent(v, event, 1);
        return (float) Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    /** The pointer's position in the parent's coordinates, which moving the view does not change. */
    private static float[] toParent(View v, MotionEvent event, int index) {
        // Local coordinates go through the view's transform (translation, rotation, scale) and
        // then get its layout position added.
        float[] point = {event.getX(index), event.getY(index)};
        v.getMatrix().mapPoints(point);
        point[0] += v.getLeft();
        point[1] += v.getTop();
        return point;
    }
}
