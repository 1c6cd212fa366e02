/*
 * Every method has an empty default, so each user implements only the swipes it handles.
 */
package unnamed;

/**
 * Told of a swipe: back and next sideways in the reader, dismiss downwards on the comment list.
 */
public interface SwipeListener {
    default void onSwipeBack() {
    }

    default void onSwipeNext() {
    }

    default void onSwipeStarted() {
    }

    default void onSwipeCancelled() {
    }

    default void onSwipeDismiss() {
    }
}
