/*
 * Removes the tip view from the window manager and drops the activity's reference to it.
 */
package unnamed;

import android.view.View;

import com.wellatro.photo.ui.content.BaseContentActivity;

/**
 * A tap on the swipe tip overlay takes it off the window.
 */
public class SwipeTipClickListener implements View.OnClickListener {
    private final BaseContentActivity activity;

    public SwipeTipClickListener(BaseContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.windowManager.removeView(activity.swipeTipView);
        activity.swipeTipView = null;
    }
}
