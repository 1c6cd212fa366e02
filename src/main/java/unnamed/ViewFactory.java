/*
 * Supplies the ViewSwitcher with pages by delegating to the activity's createContentView. It
 * inflates with a LayoutInflater from the activity and passes the activity's viewSwitcher as the
 * parent, so every page is built by the same activity code.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.wellatro.photo.ui.content.BaseContentActivity;

/**
 * Makes the reader's pages: each is the activity's content view.
 */
public class ViewFactory implements ViewSwitcher.ViewFactory {
    private final BaseContentActivity activity;

    public ViewFactory(BaseContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public View makeView() {
        return activity.createContentView(LayoutInflater.from(activity), activity.viewSwitcher);
    }
}
