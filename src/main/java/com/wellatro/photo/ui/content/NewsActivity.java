/*
 * Shows one news doc in the base class's view switcher and fills in its text when missing.
 * loadContentData picks the doc from newsItems by newsIndex and copies the text from a prefetched
 * or stored copy. When neither has it, it starts a NewsFetcher whose result returns through
 * onNewsFetched. Both paths end in showNews, which also reapplies the font size. loadNews is the
 * entry point for pushes and browser links.
 */
package com.wellatro.photo.ui.content;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.photo.HipuApplication;
import com.wellatro.photo.R;

import unnamed.AppSettings;
import unnamed.ContentDataListener;
import unnamed.DateTimeUtil;
import unnamed.ListItem;
import unnamed.NewsFetcher;
import unnamed.NewsItem;
import unnamed.NewsStore;
import unnamed.NewsTracker;
import unnamed.ToolbarItem;

/**
 * Content page for one news doc: title, source, time and text in a scrolling page. A doc without
 * its text takes it from the stores or fetches it.
 */
public class NewsActivity extends BaseContentActivity {

    /**
     * -1 means scaled density has not been read yet. onFontSizeChanged reads it once and reuses
     * it.
     */
    float cachedDensity = -1.0F;

    /**
     * Called by ContentDataListener when NewsFetcher brings the reader's doc. A doc already
     * shown keeps its object (it may be the list's) and takes the text; otherwise the fetched doc
     * becomes news.
     */
    public void onNewsFetched(NewsItem doc) {
        // Example: while doc A is shown, a fetch for A only fills A.content; a fetch for B makes B
        // the shown doc.
        if (news != null && doc.docId.equals(news.docId)) {
            news.content = doc.content;
        } else {
            news = doc;
        }
        showNews(news);
    }

    /**
     * The base's listener is private; a ContentDataListener of this activity does the same.
     */
    private void fetchNews(String id) {
        NewsFetcher fetcher = new NewsFetcher(new ContentDataListener(this));
        // Fetches one id at a time. Registering before execute lets onDestroy detach the listener
        // if the screen closes first.
        fetcher.setDocIds(new String[] { id }, true, true);
        registerTask(fetcher);
        fetcher.execute();
    }

    /**
     * Fills the current page with the doc and scrolls it to the top (the page may have shown
     * another doc before).
     */
    private void showNews(NewsItem doc) {
        // Only the switcher's current page is filled; the other page keeps whatever it showed.
        View page = viewSwitcher.getCurrentView();
        ((TextView) page.findViewById(R.id.tvTitle)).setText(doc.title);
        ((TextView) page.findViewById(R.id.tvSource)).setText(doc.source);
        ((TextView) page.findViewById(R.id.tvTime)).setText(DateTimeUtil.formatTime(
                doc.publishTime, this, AppSettings.getInstance().timeBase));
        ((TextView) page.findViewById(R.id.tvContent)).setText(doc.content);
        page.scrollTo(0, 0);
        // Font sizes are applied on every fill, so a reused page follows the current level.
        onFontSizeChanged();
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup parent) {
        // The layout is chosen when the page is created, so the night flag at that moment fixes
        // the page's look.
        return layoutInflater.inflate(nightMode ? R.layout.news_view_content_layout_night
                : R.layout.news_view_content_layout, parent, false);
    }

    /**
     * news changes only when newsIndex is inside newsItems; otherwise the previous doc stays.
     * Missing text comes from the prefetched copy or the stored doc, else it is fetched and
     * shown when it arrives.
     */
    @Override
    protected void loadContentData() {
        // An index of -1 or one past the end keeps the previous news. That may be null, and then
        // nothing is shown.
        if (newsIndex < newsItems.size() && newsIndex >= 0) {
            news = (NewsItem) ((ListItem) newsItems.get(newsIndex)).data;
        }
        if (news == null) {
            return;
        }
        // The prefetched copy is tried before the stored doc. A fetch starts only when both lack
        // text. showNews below still runs, showing title, source and time with empty text until
        // onNewsFetched fills it.
        if (news.content == null) {
            NewsItem stored = NewsStore.getPrefetchedNews(news.docId);
            if (stored == null) {
                stored = NewsStore.getNews(news.docId);
            }
            if (stored != null) {
                news.content = stored.content;
            }
            if (news.content == null) {
                fetchNews(news.docId);
            }
        }
        showNews(news);
        // Passes the base's docId field, not news.docId.
        AppSettings.getInstance().setCurrentDoc(docId, sourceChannel);
        NewsTracker.markViewed(news);
    }

    /**
     * A push open (true) shows news as handlePushNews left it, the prefetched doc or a stub whose
     * fetch is already on its way. A browser open (false) fetches docId.
     */
    @Override
    protected void loadNews(boolean fromPush) {
        if (fromPush) {
            // Expects news to be set already; no fetch starts on this path.
            showNews(news);
        } else {
            fetchNews(docId);
        }
    }

    /**
     * As in JokeActivity: level 0 scales the text by 0.9, 2 by 1.2, 3 by 1.4, any other by 1.0.
     */
    @Override
    public void onFontSizeChanged() {
        View currentView = viewSwitcher.getCurrentView();
        TextView contentTextView = (TextView) currentView.findViewById(R.id.tvContent);
        TextView titleTextView = (TextView) currentView.findViewById(R.id.tvTitle);
        float titleSizeValue = getResources().getDimension(R.dimen.ft_joke_content_title);
        float contentSizeValue = getResources().getDimension(R.dimen.ft_joke_content);
        float fontRatio = 1.0F;
        // Read once only. Later calls reuse the first scaledDensity even if the display settings
        // change while the screen is open.
        if (cachedDensity == -1.0F) {
            cachedDensity = getResources().getDisplayMetrics().scaledDensity;
        }

        switch (HipuApplication.getInstance().fontSizeLevel) {
            case 0:
                fontRatio = 0.9F;
                break;
            case 2:
                fontRatio = 1.2F;
                break;
            case 3:
                fontRatio = 1.4F;
                break;
            default:
                break;
        }

        // getDimension returns pixels and setTextSize takes sp, so dividing by scaledDensity
        // converts back. Example: 18 px content text at level 2 with scaledDensity 1.5 gives 18 ×
        // 1.2 / 1.5 = 14.4 sp.
        contentTextView.setTextSize(contentSizeValue * fontRatio / cachedDensity);
        titleTextView.setTextSize(titleSizeValue * fontRatio / cachedDensity);
    }

    /**
     * As in JokeActivity: after the 113 login screen the editor opens once the user is no longer
     * a guest.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for request 113 whatever the result code, as long as the user is no longer a guest.
        // A cancelled login that leaves a guest opens nothing.
        if (requestCode == 113 && !AppSettings.getInstance().getUser().isGuest()) {
            openCommentEditor();
        }
    }

    @Override
    protected void onNewsShown() {
    }

    @Override
    protected ToolbarItem[] getDefaultToolbarItems() {
        // The default and main toolbars get the same items.
        return ToolbarItem.DEFAULT_ITEMS;
    }

    @Override
    protected ToolbarItem[] getMainToolbarItems() {
        return ToolbarItem.DEFAULT_ITEMS;
    }
}
