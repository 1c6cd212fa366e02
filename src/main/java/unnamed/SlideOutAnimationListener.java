package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.wellatro.photo.ui.widgets.NewsListView;

import java.util.LinkedList;

/**
 * The end of a disliked row's slide: the row's doc leaves the list (or its group) and the rows
 * are rebuilt. step is the row's position; the rebuilt rows close the gap, so height is not needed.
 */
public class SlideOutAnimationListener implements Animation.AnimationListener {
    private final NewsListView view;
    private final int step;

    public SlideOutAnimationListener(NewsListView view, View target, int height, int step) {
        this.view = view;
        this.step = step;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ListItem li = (ListItem) NewsListView.getItems(view).get(step);
        LinkedList owner = li.type == 2 ? ((ExpandableGroup) li.group).getNewsList()
                : NewsListView.getDataSource(view).getNewsList();
        owner.remove(li.data);
        view.notifyDataChanged();
    }
}
