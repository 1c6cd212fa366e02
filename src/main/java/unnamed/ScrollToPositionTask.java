/*
 * Puts the list back at the stored focus position, with its top at the stored offset that
 * ScrollListener keeps up to date.
 */
package unnamed;


import com.wellatro.photo.ui.widgets.NewsListView;

/**
 * Scrolls the list to the row NewsListView.setFocusPosition chose, at the remembered offset.
 */
public class ScrollToPositionTask implements Runnable {
    private final NewsListView view;

    public ScrollToPositionTask(NewsListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.getRefreshableView().setSelectionFromTop(NewsListView.getFocusPosition(view),
                NewsListView.getScrollOffset(view));
    }
}
