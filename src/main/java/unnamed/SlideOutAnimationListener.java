/*
 * When the slide ends, removes the row's doc from the list that owns it and rebuilds the rows. A
 * type 2 row belongs to its ExpandableGroup's list, and any other row belongs to the data source's
 * list.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.wellatro.photo.ui.widgets.NewsListView;

import java.util.LinkedList;

/**
 * The end of a disliked row's slide: the row's doc leaves the list (or its group) and the rows
 * are rebuilt. position is the row's index; the rebuilt rows close the gap, so height is not needed.
 */
public class SlideOutAnimationListener implements Animation.AnimationListener {
    private final NewsListView view;
    private final int position;

    public SlideOutAnimationListener(NewsListView view, View target, int height, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The row is looked up only when the animation ends, so position must still name the same
        // row at that moment.
        ListItem li = (ListItem) NewsListView.getItems(view).get(position);
        LinkedList owner = li.type == 2 ? ((ExpandableGroup) li.group).getNewsList()
                : NewsListView.getDataSource(view).getNewsList();
        // Removal is by the data object, so the first equal entry in the owning list is removed.
        owner.remove(li.data);
        view.notifyDataChanged();
    }
}
