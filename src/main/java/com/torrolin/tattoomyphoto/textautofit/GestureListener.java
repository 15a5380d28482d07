/*
 * Turns touches on a RecyclerView into item-tap callbacks. Every event goes through a
 * GestureDetector; when the detector reports a single tap, the child view under the touch and its
 * adapter position go to the callback. Events are never intercepted, so scrolling and the item's
 * own views keep working.
 */
package com.torrolin.tattoomyphoto.textautofit;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on an item of a RecyclerView with the item's view and adapter position. The
 * touch is not consumed, so the item's own views still receive it.
 */
public class GestureListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View v, int pos);
    }

    private final ItemClickCallback callback;
    private final GestureDetector detector;

    public GestureListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes detector.onTouchEvent return true for the up event of a
                // tap, which is the signal onInterceptTouchEvent checks.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector is fed every event, including the down, because it needs the whole sequence
        // to recognise a tap.
        boolean tap = detector.onTouchEvent(e);
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (tap && child != null && callback != null) {
            int pos = rv.getChildAdapterPosition(child);
            // getChildAdapterPosition gives NO_POSITION when the view has no current adapter
            // position; such taps are dropped rather than reported as -1.
            if (pos != RecyclerView.NO_POSITION) {
                callback.onItemClick(child, pos);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
