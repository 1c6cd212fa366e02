/*
 * Checks NewsActivity and JokeActivity as opened from the home list, from a push and from a
 * browser link. It covers paging with flings, the toolbar's like, comment, share and more actions,
 * dislike, read-time logging, font size, night mode and back behaviour. home() also obtains src
 * from DataSourceFactory for channel best. The tests watch src's loading and list while the reader
 * pages, so they rely on src following the loads the list and reader trigger.
 */
package com.wellatro.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.photo.ui.content.BaseContentActivity;
import com.wellatro.photo.ui.content.DislikeOptionDialog;
import com.wellatro.photo.ui.content.FontOptionDialog;
import com.wellatro.photo.ui.content.JokeActivity;
import com.wellatro.photo.ui.content.NewsActivity;
import com.wellatro.photo.ui.share.ShareAppActivity;
import com.wellatro.photo.ui.sidebar.SidebarHomeActivity;
import com.wellatro.photo.ui.widgets.NewsListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.AppSettings;
import unnamed.DataSource;
import unnamed.DataSourceFactory;
import unnamed.ListItem;
import unnamed.NewsItem;
import unnamed.ShareType;

/** The reader as the home list opens it, and as push and browser links open it. */
public class ReaderTest extends ServerTestBase {
    private ActivityController<SidebarHomeActivity> homeCtl;
    private SidebarHomeActivity home;
    private ListView list;
    private DataSource src;
    private ActivityController<NewsActivity> ctl;
    private NewsActivity a;

    /** The launcher's list of "best" with its first page; src is its source. */
    private void home() {
        // homeCtl is kept so the launcher can be paused and resumed later, as on returning from
        // the reader.
        home = (homeCtl = Robolectric.buildActivity(SidebarHomeActivity.class).setup()).get();
        list = ((NewsListView) home.findViewById(R.id.home_list)).getRefreshableView();
        Bundle b = new Bundle();
        b.putString("channelid", "best");
        src = DataSourceFactory.create(0, b);
        // Requires a position above 0, because position 0 is the pull header.
        waitFor(() -> !src.isLoading() && row("n01") > 0);
    }

    /** The list position of the doc's row; 0 (the pull header) when it has none. */
    private int row(String id) {
        int p = list.getCount();
        // The loop body is empty: the condition both steps down and tests, stopping at a match or
        // at 0.
        while (--p > 0 && !(list.getItemAtPosition(p) instanceof ListItem li
                && li.data instanceof NewsItem n && id.equals(n.docId))) {
        }
        return p;
    }

    /** Taps the doc's row as a user does; the intent the list started. */
    private Intent tap(String id) {
        // The doc id is the failure message, naming a doc that has no row.
        assertTrue(id, row(id) > 0);
        list.performItemClick(null, row(id), 0);
        return shadowOf(home).getNextStartedActivity();
    }

    private NewsActivity open(String id) {
        home();
        return reader(tap(id));
    }

    private NewsActivity reader(Intent i) {
        return a = (ctl = Robolectric.buildActivity(NewsActivity.class, i).setup()).get();
    }

    private TextView page(int id) {
        // Both of the switcher's pages share the same ids, so lookups go through the current view
        // only.
        return (TextView) a.viewSwitcher.getCurrentView().findViewById(id);
    }

    private String shown(int id) {
        return page(id).getText().toString();
    }

    /** Like, Comment, CommentView, Share, More. */
    private View tool(int i) {
        return ((ViewGroup) a.findViewById(R.id.toolbar_container)).getChildAt(i);
    }

    private void fling(float dx) {
        fling(a, dx);
    }

    /** A horizontal fling over the reader's pages: dx < 0 goes on, dx > 0 goes back. */
    private static void fling(BaseContentActivity r, float dx) {
        // For dx -400: k0 ACTION_DOWN at x 300, k1 ACTION_MOVE at x 100, k2 ACTION_UP at x -100,
        // each 20 ms apart (action 3-k maps to MOVE then UP).
        for (int k = 0; k < 3; k++) {
            r.viewSwitcher.dispatchTouchEvent(MotionEvent.obtain(0, 20 * k, k == 0 ? 0 : 3 - k,
                    300 + dx * k / 2, 300, 0));
        }
    }

    /** Hands back a result to the reader, from the screen it started. */
    private void result(Class<?> cls, int code, Intent data) {
        // Takes the reader's next screen started for a result, checks its class and request code,
        // then feeds back RESULT_OK with data.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        assertEquals(code, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void tappedDocIsShown() {
        open("n02");
        assertEquals("Home team wins the cup final", shown(R.id.tvTitle));
        waitFor(() -> shown(R.id.tvContent).startsWith("The home team won the cup final 2 to 1."));
    }

    /** Back on the home screen, after the reader closed. */
    private void backHome() {
        // Pausing and resuming runs the launcher's resume path, as returning from the reader does.
        // Idling the main looper lets posted work run.
        homeCtl.pause().resume();
        shadowOf(home.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void toolbarWordsShowWholeAt360dp() {
        open("n01");
        for (int i = 0; i < 5; i++) {
            TextView word = (TextView) tool(i).findViewById(R.id.actionText);
            // getEllipsisCount(0) counts characters cut from the first line, so 0 means the word
            // fits; NATIVE graphics gives a real text layout.
            assertEquals(word.getText().toString(), 0, word.getLayout().getEllipsisCount(0));
        }
    }

    @Test
    public void backShowsTheRowOfTheLastDocRead() {
        open("m02");
        for (int k = 0; k < 3; k++) {
            // Three flings go past the first page's end, so more docs load on the way.
            fling(-400);
            waitFor(() -> !src.isLoading());
        }
        String last = a.docId;
        a.onBackPressed();
        backHome();
        // On return, the launcher must have scrolled so that the last doc read is within the
        // visible rows.
        assertTrue(last, row(last) >= list.getFirstVisiblePosition() && row(last) <= list.getLastVisiblePosition());
    }

    @Test
    public void swipeNextLogsReadTimeAndBackCloses() throws Exception {
        open("n03");
        long t3 = server.readTime("n03"), t4 = server.readTime("n04");
        Thread.sleep(30); // reading, on the wall clock the reader times
        fling(-400);
        assertEquals("Photo: first snow on the mountains", shown(R.id.tvTitle));
        waitFor(() -> server.readTime("n03") >= t3 + 30 && !src.isLoading()); // n04 is near the end
        // Flinging back on the first doc opened closes the reader instead of showing n03 again.
        fling(400);
        assertTrue(a.isFinishing());
        // Closing the reader logs n04's read time.
        waitFor(() -> server.readTime("n04") > t4);
    }

    @Test
    public void likeTogglesAndAsksTheQuestion() {
        AppSettings.getInstance().getUser().userId = 31; // a user q1 was never put to
        open("n01");
        int before = server.likeCount("n01");
        tool(0).performClick();
        // The like response carries a question, shown as a popup; OK sends the answer yes for user
        // 31.
        waitFor(() -> a.questionPopup != null);
        assertEquals(before + 1, server.likeCount("n01"));
        a.questionPopup.getContentView().findViewById(R.id.btnOk).performClick();
        waitFor(() -> "yes".equals(server.answer("q1", 31)));
        // A second tap unlikes, bringing the count back.
        tool(0).performClick();
        waitFor(() -> server.likeCount("n01") == before);
        assertFalse(a.news.liked);
    }

    @Test
    public void dislikeSendsTheOptionAndCloses() {
        AppSettings.getInstance().getUser().userId = 4; // the server keeps n02 from this user's lists
        open("n02");
        ((ViewGroup) a.findViewById(R.id.toolbar_container_frame)).getChildAt(2).performClick();
        result(DislikeOptionDialog.class, 201, new Intent().putExtra("option", 2));
        assertTrue(a.isFinishing());
        waitFor(() -> Integer.valueOf(2).equals(server.dislikeOption("n02", 4)));
        backHome();
        // Back home, n02 has no row, so row returns 0.
        assertEquals(0, row("n02"));
        src.loadMore(); // from the shorter list's size: the next docs, none twice
        waitFor(() -> !src.isLoading());
        List<String> ids = ((List<NewsItem>) src.getNewsList()).stream().map(n -> n.docId).toList();
        // n05 and n06 are adjacent: paging on from the shorter size neither skips nor repeats a
        // doc.
        assertEquals(List.of("n05", "n06"), ids.subList(ids.indexOf("n05"), ids.indexOf("n05") + 2));
        assertFalse(ids.contains("n02"));
    }

    @Test
    public void shareLikeTogglesTheLike() {
        open("m01");
        boolean was = server.isLiked("m01", 0);
        tool(3).performClick();
        // SHARE_LIKE's actionName returned from the share screen (request 109) flips the like
        // locally at once and on the server later.
        result(ShareAppActivity.class, 109, new Intent().putExtra("name", ShareType.SHARE_LIKE.actionName));
        assertTrue(a.news.liked != was);
        waitFor(() -> server.isLiked("m01", 0) != was);
    }

    @Test
    public void fontSizeAndNightModeFromTheMoreDialog() {
        open("n05");
        float size = page(R.id.tvContent).getTextSize();
        HipuApplication.getInstance().fontSizeLevel = 3;
        tool(4).performClick();
        result(FontOptionDialog.class, 203, new Intent().putExtra("fontSizeChanged", 1));
        // At level 3 the content text is expected at about 1.4 times its earlier size, within 1
        // px.
        assertEquals(size * 1.4f, page(R.id.tvContent).getTextSize(), 1f);
        HipuApplication.getInstance().nightMode = true;
        tool(4).performClick();
        result(FontOptionDialog.class, 203, new Intent().putExtra("nightModeChanged", 1));
        ctl.pause().resume();
        // The night mode change recreates the activity on resume, so a new instance replaces a.
        waitFor(() -> ctl.get() != a);
        a = ctl.get();
        assertEquals("New phone promises two-day battery", shown(R.id.tvTitle));
        // The new instance shows the same doc, now in the night text colour.
        assertEquals(a.getColor(R.color.text_night), page(R.id.tvContent).getCurrentTextColor());
    }

    @Test
    public void pushOpenFetchesTheDocAndBackGoesHome() {
        ctl = Robolectric.buildActivity(NewsActivity.class,
                new Intent().putExtra("docid", "n11").putExtra("source_type", 10)).create();
        // A push intent (source_type 10) carries only the docid, so news is null after create, and
        // the doc is fetched after resume.
        assertNull((a = ctl.get()).news);
        ctl.start().resume();
        waitFor(() -> "Museum shows ancient coins".equals(shown(R.id.tvTitle)));
        a.onBackPressed();
        // Back from a reader opened by push starts the launcher before finishing.
        assertEquals(SidebarHomeActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void browserLinkOpensTheDoc() {
        // A browsable ACTION_VIEW link gives the doc through its docid query value.
        reader(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/news?docid=n07"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        waitFor(() -> "School year to start a week later".equals(shown(R.id.tvTitle)));
        // A second link through newIntent replaces the shown doc in the same activity.
        ctl.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/news?docid=n08"))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        waitFor(() -> "Food festival draws record crowds".equals(shown(R.id.tvTitle)));
    }

    @Test
    public void jokeRowOpensTheJokePage() {
        home();
        Intent i = tap("j01");
        assertEquals(JokeActivity.class.getName(), i.getComponent().getClassName());
        JokeActivity joke = Robolectric.buildActivity(JokeActivity.class, i).setup().get();
        assertEquals("Why do programmers prefer dark mode? Because light attracts bugs.",
                ((TextView) joke.findViewById(R.id.tvContent)).getText().toString());
        fling(joke, -400); // on to a news doc, which shows its text too
        // The fling moved the joke page on to the next doc, n02.
        assertEquals("n02", joke.docId);
        assertTrue(((TextView) joke.viewSwitcher.getCurrentView().findViewById(R.id.tvContent)).getText()
                .toString().startsWith("The home team won the cup final 2 to 1."));
    }

    @Test
    public void commentAndLikeCounts() {
        open("m02");
        TextView count = (TextView) tool(2).findViewById(R.id.actionText);
        a.news.commentCount = 12345;
        ctl.pause().resume();
        // After resume refreshes the toolbar, 12345 comments show in the abbreviated form asserted
        // here.
        assertEquals("1万", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        a.news.commentCount = 0;
        ctl.pause().resume();
        // A count of 0 hides the comment word.
        assertEquals(View.GONE, count.getVisibility());
        boolean was = server.isLiked("m02", 0);
        a.news.liked = true;
        a.news.likeCount = 0;
        tool(0).performClick();
        // Unliking with likeCount already 0 keeps it at 0 rather than going negative, while the
        // server still toggles.
        assertEquals(0, a.news.likeCount);
        waitFor(() -> server.isLiked("m02", 0) != was);
    }

    @Test
    public void nextNewsSkipsRowsLoadsMoreAndStopsAtTheEnd() {
        open("m02");
        fling(-400);
        assertEquals("m03", a.docId); // row 6 of 17
        assertFalse(src.isLoading());
        fling(-400);
        assertEquals("n03", a.docId); // row 8, over the group's footer
        // Reaching n03, near the loaded page's end, starts loading the next page.
        assertTrue(src.isLoading());
        // over a "more" row and an ad to the first page's end, and twice past it while the next loads
        for (String id : "n04 j02 n05 n05 n05".split(" ")) {
            fling(-400);
            assertEquals(id, a.docId);
        }
        waitFor(() -> !src.isLoading());
        // on through the pages: over a date divider, an article group, a link list
        for (String id : "n06 n07 j03 n08 n09 n10 n11 n12 n13 n14".split(" ")) {
            fling(-400);
            assertEquals(id, a.docId);
            waitFor(() -> !src.isLoading());
        }
        fling(-400);
        assertEquals("n14", a.docId);
        // Past the last doc the reader stays on n14 and toasts the last-page notice.
        assertEquals(a.getString(R.string.last_page_notice), ShadowToast.getTextOfLatestToast());
    }
}
