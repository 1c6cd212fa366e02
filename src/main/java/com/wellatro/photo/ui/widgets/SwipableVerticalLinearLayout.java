/*
 * Lets a downward swipe over this layout reach a SwipeHandler without taking scrolls away from the
 * list inside it. On each down event it decides once whether the list is at its top. Only in that
 * case does it pass the gesture to the handler, and it takes over the touch when the handler says
 * so. The handler's listener is set through setOnSwipingListener.
 */
package com.wellatro.photo.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.wellatro.photo.R;

import unnamed.SwipeHandler;
import unnamed.SwipeListener;

/**
 * A LinearLayout that a downward swipe closes (through a SwipeHandler). It takes the touch only
 * for a clear downward drag while its list (id listview) is scrolled to the top, so the list
 * still scrolls.
 */
public class SwipableVerticalLinearLayout extends LinearLayout {
    private final SwipeHandler swipeHandler = new SwipeHandler(this);
    private boolean listAtTop = false;

    public SwipableVerticalLinearLayout(Context context) {
        super(context);
    }

    public SwipableVerticalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipingListener(SwipeListener listener) {
        swipeHandler.setListener(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided only at the down event, so scrolling the list mid-gesture does not change
            // who gets the rest of that gesture.
            listAtTop = isListAtTop();
        }
        return listAtTop && swipeHandler.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!listAtTop) {
            return false;
        }
        swipeHandler.onTouchEvent(event);
        // Consumes every event while the list is at the top, so the handler sees the rest of the
        // gesture once it has intercepted.
        return true;
    }

    /**
     * A hidden or empty list counts as at the top.
     */
    private boolean isListAtTop() {
        View view = findViewById(R.id.listview);
        if (!(view instanceof AbsListView) || view.getVisibility() != View.VISIBLE) {
            return true;
        }
        AbsListView list = (AbsListView) view;
        // At the top means the first visible row is position 0 and its top is not above the
        // padding. Example: with padding 8, a first row at y 0 has scrolled up 8 px and is not at
        // the top.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }
}
