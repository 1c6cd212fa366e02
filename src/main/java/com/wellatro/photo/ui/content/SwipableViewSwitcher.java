/*
 * Adds horizontal swipe detection to a ViewSwitcher by feeding every touch to a GestureDetector
 * before the normal dispatch. onFling turns a long enough, mostly horizontal fling into
 * onSwipeBack or onSwipeNext on the listener set through setOnSwipingListener. With no listener
 * set, flings are ignored.
 */
package com.wellatro.photo.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewSwitcher;

import unnamed.SwipeListener;

/**
 * The reader's two-page switcher. A mostly horizontal fling over it is a swipe: to the right goes
 * back, to the left goes to the next doc. It only watches the touches, so the pages still scroll.
 */
public class SwipableViewSwitcher extends ViewSwitcher {
    private SwipeListener listener;
    private final GestureDetector detector;
    /**
     * Shortest fling that counts as a swipe: 50 dp in pixels.
     */
    private final float minDistance;

    public SwipableViewSwitcher(Context context) {
        this(context, null);
    }

    public SwipableViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: at density 2.0 a fling must move at least 100 px sideways.
        minDistance = 50 * context.getResources().getDisplayMetrics().density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                // The detector can report a fling without its down event. Such flings, and any
                // that come before a listener is set, are not swipes.
                if (e1 == null || listener == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Twice as wide as tall, so a slanted vertical scroll is not taken for a swipe.
                if (Math.abs(dx) < minDistance || Math.abs(dx) < 2 * Math.abs(dy)) {
                    return false;
                }
                if (dx > 0) {
                    listener.onSwipeBack();
                } else {
                    listener.onSwipeNext();
                }
                return true;
            }
        });
    }

    public void setOnSwipingListener(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is not returned, so the children get every event even when a swipe
        // fires.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
