/*
 * Turns a two-finger twist on a view into an absolute rotation value. handleTouch follows pointer
 * ids through down, pointer-down, move and up events. On the second finger it stores both finger
 * positions in screen space along with the view's current rotation. On each move it maps the
 * fingers again, measures how far the line between them has turned, adds that to the stored
 * rotation and calls the listener, which reads the result through getRotation. Pointer state
 * persists between calls, so every event of a gesture must arrive in order.
 */
package app.sticker;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class RotationGestureDetector {
    private PointF pointA = new PointF();
    private PointF pointB = new PointF();
    /**
     * View rotation captured when the gesture starts or a second finger lands; each move reports
     * this plus the turn since then, not an increment on the previous report.
     */
    private float startRotation = 0.0F;

    public interface RotationListener {
        void onRotated(RotationGestureDetector rotationDetector);
    }

    private RotationListener listener;
    private int firstPointerId;
    private int secondPointerId;
    private float rotation;

    public RotationGestureDetector(RotationListener listener) {
        this.listener = listener;
        // -1 means no finger is tracked; a move computes a rotation only while both ids are set.
        firstPointerId = -1;
        secondPointerId = -1;
    }

    // Angle between the two lines in degrees, wrapped into [-180, 180] and negated
    private float angleBetween(PointF fromA, PointF toA, PointF fromB, PointF toB) {
        // The new line's angle is subtracted from the old one and the result is negated, giving
        // new minus old; e.g. old line at 170°, new at -170°: 170 - (-170) = 340, wrapped to -20,
        // returned as 20, so a turn across the ±180° seam reads as 20° rather than -340°.
        float result = (float) Math.toDegrees((float) Math.atan2(fromA.y - toA.y, fromA.x - toA.x) - (float) Math.atan2(fromB.y - toB.y, fromB.x - toB.x));
        result %= 360;
        if (result < -180.0f) {
            result += 360.0f;
        }
        if (result > 180.0f) {
            result -= 360.0f;
        }
        return -result;
    }

    // Rotates the pointer's local position by the view's rotation and offsets it by the view's screen position
    void mapPointerToScreen(View view, MotionEvent event, int pointerIndex, PointF pointerScreen) {
        try {
            int[] position = {0, 0};
            // Together with the rotation below, the screen offset puts both fingers in a frame
            // that does not turn with the view, so rotating the view does not change the angle
            // being measured.
            view.getLocationOnScreen(position);

            float mappedX = event.getX(pointerIndex);
            float mappedY = event.getY(pointerIndex);

            // Converts the local point to polar form and adds the view's rotation; e.g. local (10,
            // 0) at rotation 90 gives angle 90° and radius 10, so (0, 10) before the screen offset
            // is added. The turn is about the local origin.
            double a = Math.atan2(mappedY, mappedX);
            a = Math.toDegrees(a);
            a += view.getRotation();
            a = Math.toRadians(a);

            double radius = PointF.length(mappedX, mappedY);

            mappedX = (float) (Math.cos(a) * radius);
            mappedY = (float) (Math.sin(a) * radius);

            mappedX += position[0];
            mappedY += position[1];

            pointerScreen.set(mappedX, mappedY);
        } catch (Exception ex) {
            // If a pointer id is absent, findPointerIndex returns -1 and getX throws; the
            // exception is only printed and the target point keeps its previous value.
            ex.printStackTrace();
        }
    }

    public boolean handleTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                firstPointerId = event.getPointerId(event.getActionIndex());
                startRotation = view.getRotation();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                secondPointerId = event.getPointerId(event.getActionIndex());
                if (firstPointerId != -1 && secondPointerId != -1) {
                    // The first finger goes into pointB and the second into pointA; move events
                    // fill newPointB and newPointA the same way, so old and new lines have the
                    // same direction.
                    mapPointerToScreen(view, event, event.findPointerIndex(firstPointerId), pointB);
                    mapPointerToScreen(view, event, event.findPointerIndex(secondPointerId), pointA);
                    // Read again because the view may have turned since ACTION_DOWN.
                    startRotation = view.getRotation();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (firstPointerId != -1 && secondPointerId != -1) {
                    PointF newPointA = new PointF();
                    PointF newPointB = new PointF();
                    mapPointerToScreen(view, event, event.findPointerIndex(firstPointerId), newPointB);
                    mapPointerToScreen(view, event, event.findPointerIndex(secondPointerId), newPointA);
                    float angle = angleBetween(pointA, pointB, newPointA, newPointB);
                    // The value is absolute, based on startRotation, so missed or repeated move
                    // events do not pile up error.
                    rotation = startRotation + angle;
                    if (listener != null) {
                        listener.onRotated(this);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // Only the first id is cleared; the second is normally cleared by
                // ACTION_POINTER_UP before the last finger lifts.
                firstPointerId = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = -1;
                secondPointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the first finger lifts, the second one, still down, becomes the first.
                if (event.getPointerId(event.getActionIndex()) == firstPointerId) {
                    firstPointerId = secondPointerId;
                }
                secondPointerId = -1;
                break;
            default:
                break;
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public float getRotation() {
        return rotation;
    }
}
