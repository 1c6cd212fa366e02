/*
 * Sends a tap on a news list row to the NewsListView action that fits the row's type, taking the
 * doc, group id or url from the row's data. Taps whose item is not a ListItem do nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.wellatro.photo.ui.widgets.NewsListView;

/**
 * A tap on a row opens what it links to: a doc in the reader, a joke on its page, a link in the
 * web view. The list's header and footer map to no row.
 */
public class NewsItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The list whose open actions every tap is passed to.
     */
    private final NewsListView view;

    public NewsItemClickListener(NewsListView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The pull-to-refresh header shifts positions; the wrapping adapter maps them back.
        Object item = parent.getItemAtPosition(position);
        // getItemAtPosition gives something other than a ListItem for the header and footer, so
        // this check must come before the cast below.
        if (!(item instanceof ListItem)) {
            return;
        }
        ListItem li = (ListItem) item;
        switch (li.type) {
            case 0:
            case 2:
                NewsListView.callOpenNewsItem(view, li, false);
                break;
            case 14:
                NewsListView.callOpenJokeItem(view, li, false, false);
                break;
            case 1:
            case 3:
                // Rows of types 1 and 3 hold a NewsGroupItem, and its id is opened as the url.
                NewsListView.callOpenWebUrl(view, ((NewsGroupItem) li.data).id);
                break;
            case 5:
                NewsListView.callOpenWebUrl(view, ((NewsBlock) li.data).url);
                break;
            case 7:
            case 8:
                // Ad rows hold a NewsItem whose extra is an AdNews carrying the url to open.
                NewsListView.callOpenWebUrl(view, ((AdNews) ((NewsItem) li.data).extra).url);
                break;
            default:
                // 4 ("more"), 6 (each title opens itself), 9 and 13 carry no link.
                break;
        }
    }
}
