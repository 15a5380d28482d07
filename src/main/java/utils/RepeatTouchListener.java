/*
 * Turns one press into a run of clicks: ACTION_DOWN clicks at once and schedules the repeat
 * runnable, which re-posts itself before each further click, and ACTION_UP or ACTION_CANCEL
 * removes it. touchedView is the state that onTouch and the runnable share; it is set on down and
 * cleared on release, so a repeat that still runs after release does nothing.
 */
package utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once when the view is pressed, then again after initialInterval ms and every
 * normalInterval ms while it stays pressed. A null handler means the main thread's.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    private final int initialInterval;
    private final int normalInterval;
    private final Handler handler;
    private final View.OnClickListener clickListener;
    private View touchedView;

    /**
     * Posting the next run before clicking keeps the normalInterval spacing measured from the
     * start of each click, and the chain goes on until onTouch removes it.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (touchedView == null) return;
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatTouchListener(int initialInterval, int normalInterval, Handler handler, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any repeat left from an earlier press, so only one chain runs at a time.
                handler.removeCallbacks(repeat);
                touchedView = view;
                view.setPressed(true);
                handler.postDelayed(repeat, initialInterval);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                view.setPressed(false);
                touchedView = null;
                return true;
        }
        // Moves and other actions are not handled here, so the repeats keep running until UP or
        // CANCEL arrives.
        return false;
    }
}
