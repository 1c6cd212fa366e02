/*
 * Checks the launcher's home list: rows built from the channel's docs, date dividers, grouped and
 * ad rows, refresh, paging, the feedback panel and sharing. Rows are NewsListView's ListItems, and
 * each row view is tagged with its ListItem, so a doc's on-screen view is found with
 * findViewWithTag. types() renders rows as a string of type numbers, with each date row followed
 * by its day label, and expected strings are compared against it. buildListItems is also called
 * directly on handmade docs, so row building is checked without the server.
 */
package com.wellatro.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.*;
import android.view.*;
import android.widget.*;

import com.wellatro.photo.ui.content.*;
import com.wellatro.photo.ui.share.ShareAppActivity;
import com.wellatro.photo.ui.sidebar.SidebarHomeActivity;
import com.wellatro.photo.ui.widgets.NewsListView;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.LocalDate;
import java.util.*;

import unnamed.*;

public class HomeListTest extends ServerTestBase {
    private SidebarHomeActivity home;
    private NewsListView list;
    private ListView lv;

    /** The launcher, once the server's first page is on screen. */
    private DataSource start() {
        home = Robolectric.buildActivity(SidebarHomeActivity.class).setup().get();
        list = home.findViewById(R.id.home_list);
        lv = list.getRefreshableView();
        DataSource source = NewsListView.getDataSource(list);
        // Waits for the load to end and for m01's view to exist, so the rows are laid out before
        // any view is read.
        waitFor(() -> !source.isLoading() && view("m01") != null);
        return source;
    }

    private ArrayList rows() {
        return NewsListView.getItems(list);
    }

    private ListItem row(String docId) {
        for (Object o : rows()) {
            if (((ListItem) o).data instanceof NewsItem && docId.equals(((NewsItem) ((ListItem) o).data).docId)) {
                return (ListItem) o;
            }
        }
        return null;
    }

    private View view(String docId) {
        // Null while the doc's row is off screen or absent.
        return lv.findViewWithTag(row(docId));
    }

    private String text(String docId, int id) {
        return view(docId) == null ? null : ((TextView) view(docId).findViewById(id)).getText().toString();
    }

    /** Row types, date rows with their day label. */
    private static String types(List rows) {
        String s = "";
        for (Object o : rows) {
            // Type 9 rows are date dividers and append their dayText; other rows add only their
            // type.
            s += " " + ((ListItem) o).type + (((ListItem) o).type == 9 ? ((ListItem) o).dayText : "");
        }
        return s.trim();
    }

    @Test
    public void homeShowsTheChannelPageUnderTodaysHeader() {
        start();
        // n01 j01 n02 g01 (m01-m03, footer) n03 x01 (3 links, more) n04 a01 j02 n05
        assertEquals("9今天 0 14 0 2 2 2 3 0 1 1 1 4 0 7 14 0", types(rows()));
        // The header's date text must match the first date row's dateText.
        String date = ((ListItem) rows().get(0)).dateText;
        assertEquals(date, ((TextView) list.headerView.findViewById(R.id.date)).getText().toString());
        assertEquals("City opens new riverside park", text("n01", R.id.news_title));
        assertTrue(text("j01", R.id.joke_text).startsWith("Why do programmers prefer dark mode?"));
        // a row that showed a video doc, bound again to a plain doc, hides the video tag
        View v = view("n01");
        ((NewsItem) row("n01").data).displayType = 20;
        NewsListView.getNewsAdapter(list).getView(rows().indexOf(row("n01")), v, lv);
        assertEquals(View.VISIBLE, v.findViewById(R.id.video_tag).getVisibility());
        // The same view v is passed as convertView again, as ListView recycling does.
        NewsListView.getNewsAdapter(list).getView(rows().indexOf(row("n04")), v, lv);
        assertEquals(View.GONE, v.findViewById(R.id.video_tag).getVisibility());
    }

    @Test
    public void pullToRefreshBringsNewDocsAndSaysHowMany() {
        DataSource source = start();
        source.getNewsList().removeFirst(); // the server now has one doc newer than the list's first
        list.notifyDataChanged();
        for (int y = 10; y <= 610; y += 30) { // the library's own pull, which calls the RefreshListener
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 10 ? MotionEvent.ACTION_DOWN : y < 610 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, y, 0));
        }
        assertTrue(source.isLoading());
        waitFor(() -> !list.isRefreshing());
        // The toast names one new doc, and n01 is first again.
        assertEquals(home.getString(R.string.has_new_news, 1), ShadowToast.getTextOfLatestToast());
        assertEquals("n01", ((NewsItem) source.getNewsList().getFirst()).docId);
    }

    @Test
    public void scrollingToTheEndLoadsMoreWithDateDividersAndFooter() {
        DataSource source = start();
        // Selecting past the last row triggers loading of the next page. The footer shows its
        // loading text while the load runs and its end text once the source is finished.
        lv.setSelection(rows().size());
        // After the second page the source holds 20 docs.
        waitFor(() -> source.getNewsList().size() == 20 && !source.isLoading());
        assertEquals("正在加载…", list.loadingText.getText().toString());
        lv.setSelection(rows().size());
        waitFor(source::isFinished);
        assertEquals("没有更多内容了", list.loadingText.getText().toString());
        // n06 (yesterday) b01 (2 blocks, footer) n07 j03 n08 l01 n09 n10 (2 days ago), n11-n14, end
        assertTrue(types(rows()).endsWith(" 0 9昨天 0 5 5 3 0 14 0 6 0 9 0 0 0 0 0 13"));
    }

    @Test
    public void feedbackPanelLikesAndDislikes() {
        AppSettings.getInstance().getUser().userId = -1; // as stored before the first start
        start();
        int likes = server.likeCount("n02");
        // btnToggle opens the row's feedback panel.
        view("n02").findViewById(R.id.btnToggle).performClick();
        assertEquals(View.VISIBLE, view("n02").findViewById(R.id.feedback).getVisibility());
        view("n02").findViewById(R.id.btnLike).performClick();
        // The row's like count updates once the request returns.
        waitFor(() -> String.valueOf(likes + 1).equals(text("n02", R.id.txtLikeCount)));
        assertEquals(likes + 1, server.likeCount("n02"));
        assertTrue(server.isLiked("n02", 0)); // the guest a reader uses too

        view("m01").findViewById(R.id.btnToggle).performClick();
        view("m01").findViewById(R.id.btnUnlike).performClick();
        // Disliking m01 removes its row and records an option for user 0.
        waitFor(() -> row("m01") == null && server.dislikeOption("m01", 0) != null);
        // m02, next in the same group, then becomes the group's first member.
        assertEquals(0, row("m02").subIndex);
    }

    @Test
    public void tappingRowsOpensTheReaderOrTheJokePage() {
        start();
        for (String id : new String[] {"n01", "j01"}) {
            lv.performItemClick(view(id), lv.getPositionForView(view(id)), 0);
            Intent i = shadowOf(home).getNextStartedActivity();
            assertEquals((id.startsWith("n") ? NewsActivity.class : JokeActivity.class).getName(),
                    i.getComponent().getClassName());
            assertEquals(id, i.getStringExtra("docid"));
            // The intent carries the doc id and the row's index in NewsListView's items.
            assertEquals(rows().indexOf(row(id)), i.getIntExtra("index", -1));
        }
    }

    @Test
    public void shareFromTheListOpensTheShareScreenOverTheOverlay() {
        start();
        int shares = server.shareCount("j01");
        view("j01").findViewById(R.id.joke_share).performClick();
        ShadowActivity.IntentForResult share = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ShareAppActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(119, share.requestCode);
        // Share starts ShareAppActivity for result 119 and shows the overlay while it is open.
        assertEquals(View.VISIBLE, home.overlayView.getVisibility());
        waitFor(() -> server.shareCount("j01") == shares + 1);
        // Any result, here a cancel, hides the overlay again.
        shadowOf(home).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, home.overlayView.getVisibility());
    }

    private static NewsItem doc(int contentType, int daysAgo, NewsExtra extra) {
        NewsItem n = new NewsItem();
        n.contentType = contentType;
        n.extra = extra;
        // Dates are relative to today, so divider labels come out the same on any run.
        n.publishTime = LocalDate.now().minusDays(daysAgo) + " 08:00:00";
        return n;
    }

    private static ArrayList build(boolean dates, boolean end, NewsItem... items) {
        // The arguments are docs as a LinkedList, whether to insert date rows, and whether to end
        // with the end row (type 13).
        return NewsListView.buildListItems(new LinkedList(List.of(items)), dates, end);
    }

    @Test
    public void dateDividersRunOnlyWhileTheListStartsToday() {
        // Two docs from today share one divider and yesterday gets its own. Then a single
        // unlabelled divider covers everything older, so 2 and 3 days ago sit under it together.
        assertEquals("9今天 0 0 9昨天 0 9 0 0", types(build(true, false, doc(0, 0, null), doc(0, 0, null), doc(0, 1, null),
                doc(0, 2, null), doc(0, 3, null))));
        // A list starting yesterday gets one divider, labelled for that day, and none after.
        assertEquals("9昨天 0 0 0", types(build(true, false, doc(0, 1, null), doc(0, 2, null), doc(0, 3, null))));
        // An empty list with end set yields only the end row.
        assertEquals("13", types(build(true, true)));
    }

    @Test
    public void groupsLinksArticleGroupsAndAdsMakeTheirRows() {
        ExpandableGroup g = new ExpandableGroup();
        g.footerName = "all";
        NewsItem m1 = doc(0, 0, null);
        m1.displayType = 2;
        g.getNewsList().addAll(List.of(m1, doc(0, 0, null)));
        ExpandableNews x = new ExpandableNews();
        x.hasMore = true;
        x.getItems().addAll(List.of(new NewsGroupItem(), new NewsGroupItem()));
        ((NewsGroupItem) x.getItems().getFirst()).id = "hl-blocked";
        AppSettings.getInstance().markDisliked("hl-blocked");
        ArticleGroup b = new ArticleGroup();
        b.footerName = "more";
        b.getBlocks().add(new NewsBlock());
        AdNews big = new AdNews(), small = new AdNews();
        big.adStyle = 5;
        // Rows: g gives 2 2 3, x gives 1 4, the first b gives 5 3, the second b nothing, the ads 8
        // 7, the plain doc 0, then end 13.
        ArrayList rows = build(false, true, doc(2, 0, g), doc(1, 0, x), doc(5, 0, b), doc(5, 0, b),
                doc(7, 0, big), doc(7, 0, small), doc(0, 0, null));
        // members typed 2 and a footer; the blocked link takes no row but keeps its place; one article group
        assertEquals("2 2 3 1 4 5 3 8 7 0 13", types(rows));
        // m1's displayType 2 becomes 1 once it is a group member row.
        assertEquals(1, m1.displayType);
        // The second group member has subIndex 1.
        assertEquals(1, ((ListItem) rows.get(1)).subIndex);
        // The surviving link has subIndex 1 because the blocked link keeps index 0.
        assertEquals(1, ((ListItem) rows.get(3)).subIndex);
        // The plain doc's row keeps index 6, its position among the seven input docs.
        assertEquals(6, ((ListItem) rows.get(9)).index);
        // no ads off a fast network
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no active network the big ad is dropped. Only the plain doc remains, with no end
        // row since end is false.
        assertEquals("0", types(build(false, false, doc(7, 0, big), doc(0, 0, null))));
    }
}
