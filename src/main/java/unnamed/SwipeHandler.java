/*
 * Turns raw touch events into a downward swipe and reports when it starts, is dismissed or is
 * cancelled. Each gesture begins at ACTION_DOWN, which records the start point and gets a fresh
 * velocity tracker. Events that arrive with no tracker are ignored. Move events decide whether a
 * swipe starts and then move the view with the finger. Up or cancel decides between dismissing and
 * springing back, and frees the tracker.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The gesture logic of a downward swipe on a view. Past the touch slop, a drag mostly downwards
 * starts a swipe and the view follows the finger. On release, a drag longer than a third of the
 * view or a fast enough one dismisses; anything else springs back and cancels.
 */
public class SwipeHandler {
    private final View view;
    private final int touchSlop;
    private final int dismissVelocity;
    private SwipeListener listener;
    private VelocityTracker velocityTracker;
    private float downX, downY;
    private boolean swiping = false;

    public SwipeHandler(View view) {
        this.view = view;
        ViewConfiguration config = ViewConfiguration.get(view.getContext());
        touchSlop = config.getScaledTouchSlop();
        // A dismiss by speed needs eight times the system's minimum fling velocity, in pixels per
        // second.
        dismissVelocity = config.getScaledMinimumFlingVelocity() * 8;
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    /**
     * Feeds one touch event of the view; answers whether a swipe is under way.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            swiping = false;
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            velocityTracker = VelocityTracker.obtain();
        }
        // Events that come after an up or cancel, before the next down, have no tracker and are
        // not handled.
        if (velocityTracker == null) {
            return false;
        }
        // Screen coordinates: the view moves with the finger, so its own would not.
        MotionEvent screenEvent = MotionEvent.obtain(event);
        screenEvent.setLocation(event.getRawX(), event.getRawY());
        velocityTracker.addMovement(screenEvent);
        screenEvent.recycle();
        // Distance moved down since the touch began, in screen pixels; it is negative when the
        // finger is above the start.
        float dy = event.getRawY() - downY;

        if (action == MotionEvent.ACTION_MOVE) {
            // A swipe starts only when the drag is past the slop and more than twice as far down
            // as sideways. For example, dy 40 with dx 15 starts one, and dy 40 with dx 25 does
            // not. Once started, the swipe lasts until release.
            if (!swiping && dy > touchSlop && dy > 2 * Math.abs(event.getRawX() - downX)) {
                swiping = true;
                if (listener != null) {
                    listener.onSwipeStarted();
                }
            }
            if (swiping) {
                // Clamped at 0, so dragging back above the start point never lifts the view.
                view.setTranslationY(Math.max(0, dy));
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            velocityTracker.computeCurrentVelocity(1000);
            // A cancel never dismisses. On a 900-pixel view, a release more than 300 pixels down
            // dismisses; a shorter drag dismisses only if released fast enough.
            boolean dismiss = action == MotionEvent.ACTION_UP
                    && (dy > view.getHeight() / 3 || velocityTracker.getYVelocity() > dismissVelocity);
            velocityTracker.recycle();
            velocityTracker = null;
            if (swiping) {
                swiping = false;
                if (dismiss) {
                    if (listener != null) {
                        listener.onSwipeDismiss();
                    }
                } else {
                    view.animate().translationY(0).setDuration(200);
                    if (listener != null) {
                        listener.onSwipeCancelled();
                    }
                }
                // Returns true on the release that ends a swipe, so the caller treats that event
                // as handled.
                return true;
            }
        }
        return swiping;
    }
}
