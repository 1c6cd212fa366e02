/*
 * Tests that screens the news reader starts from its toolbar send back results the reader acts on,
 * checked against the server's counters and the "Analytics" log. tap() opens the home list and
 * clicks a doc's row, giving the intent for the reader or web view. screen() clicks a reader view,
 * asserts which activity was started for a result and builds it from that same intent, and
 * result() returns that screen's result to the reader. The fields carry state between these
 * helpers, so openReader comes first and each result() pairs with the screen() before it.
 */
package com.wellatro.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.photo.ui.content.*;
import com.wellatro.photo.ui.share.ShareAppActivity;
import com.wellatro.photo.ui.sidebar.SidebarHomeActivity;
import com.wellatro.photo.ui.widgets.NewsListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import unnamed.AppSettings;
import unnamed.ListItem;
import unnamed.NewsItem;
import unnamed.SinaWeiboUtil;

/** The screens the reader starts, each through the reader that opens it and back. */
public class ScreensTest extends ServerTestBase {
    /**
     * Kept after setup so a test can pause and resume the reader and fetch the activity that
     * replaces it when it is rebuilt.
     */
    private ActivityController<NewsActivity> readerCtl;
    private NewsActivity reader;
    /**
     * The intent of the latest screen started for a result; result() hands this very object back
     * so the reader's request is matched.
     */
    private Intent started;
    /**
     * When true, screen() puts the like extras on each started intent; a test sets it after
     * openReader.
     */
    private boolean actionBar;

    /** Taps the home list's row of the doc and returns the intent the list starts. */
    private Intent tap(String docId) {
        SidebarHomeActivity home = Robolectric.buildActivity(SidebarHomeActivity.class).setup().get();
        ListView list = ((NewsListView) home.findViewById(R.id.home_list)).getRefreshableView();
        // Waits until more than ten rows are in the list, so the rows of the news-list answer are
        // present before the search.
        waitFor(() -> list.getCount() > 10);
        for (int p = 0; p < list.getCount(); p++) {
            // Rows that are not ListItem give 0, which fails the NewsItem check below, so only
            // news rows are compared by docId.
            Object o = list.getItemAtPosition(p) instanceof ListItem ? ((ListItem) list.getItemAtPosition(p)).data : 0;
            if (o instanceof NewsItem && docId.equals(((NewsItem) o).docId)) {
                list.performItemClick(null, p, 0);
            }
        }
        // The first intent the click started, or null when no row holds the doc.
        return shadowOf(home).getNextStartedActivity();
    }

    private void openReader(String docId) {
        readerCtl = Robolectric.buildActivity(NewsActivity.class, tap(docId)).setup();
        reader = readerCtl.get();
    }

    /** Toolbar: Like, Comment, CommentView, Share, More; 5 is the frame's Dislike. */
    private View toolbar(int i) {
        // Indices 0 to 4 are children of the toolbar container; any larger index, as toolbar(5) in
        // the dislike test, gives child 2 of the frame container instead.
        return i < 5 ? ((ViewGroup) reader.findViewById(R.id.toolbar_container)).getChildAt(i)
                : ((ViewGroup) reader.findViewById(R.id.toolbar_container_frame)).getChildAt(2);
    }

    /** Clicks the reader's view and builds the screen it starts for a result. */
    private <T extends Activity> T screen(View v, Class<T> cls) {
        v.performClick();
        started = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), started.getComponent().getClassName());
        if (actionBar) { // the reader's action-bar mode asks for the like button
            // The extras go on the very intent the reader started, so the screen built below and
            // the reader's result handling see the same object.
            started.putExtra("showLikeButton", true).putExtra("isLike", reader.news.liked);
        }
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Hands the finished screen's result back to the reader as Android would. */
    private Intent result(Activity screen) {
        assertTrue(screen.isFinishing());
        Intent data = shadowOf(screen).getResultIntent();
        // Passing started rather than a new intent lets the shadow find the request code the
        // reader used; the reader's onActivityResult then gets the screen's code and data.
        shadowOf(reader).receiveResult(started, shadowOf(screen).getResultCode(), data);
        return data;
    }

    private static TextView content(NewsActivity r) {
        // Reads the text view of whichever view the switcher shows now.
        return (TextView) r.viewSwitcher.getCurrentView().findViewById(R.id.tvContent);
    }

    private static long shares() {
        return ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.startsWith("share ")).count();
    }

    @Test
    public void shareScreenLikeChoiceTogglesTheReadersLike() {
        openReader("n04");
        actionBar = true;
        // With this baseline B, the first pass likes and waits for B + 1, the second unlikes and
        // waits for B, so the reader ends unliked.
        int before = server.likeCount("n04");
        for (String name : new String[] {"like", "unlike"}) {
            ShareAppActivity share = screen(toolbar(3), ShareAppActivity.class);
            share.findViewById(R.id.share_app_like).performClick();
            assertEquals(name, result(share).getStringExtra("name"));
            waitFor(() -> server.likeCount("n04") == before + (reader.news.liked ? 1 : 0));
        }
        assertFalse(reader.news.liked);
    }

    @Test
    public void shareScreenWeiboSharesOnlyWhenBound() {
        openReader("n02");
        // Pass 0 runs before the account is bound and expects no share logged; after bind() the
        // second pass expects exactly one.
        for (int bound = 0; bound < 2; bound++) {
            ShareAppActivity share = screen(toolbar(3), ShareAppActivity.class);
            share.findViewById(R.id.share_app_sina_weibo).performClick();
            assertEquals("weibo", result(share).getStringExtra("name"));
            assertEquals(bound, shares());
            SinaWeiboUtil.bind("reader@weibo");
        }
    }

    @Test
    public void dislikeOptionIsSentByTheReader() {
        AppSettings.getInstance().getUser().userId = 3; // the server keeps n03 from this user's lists
        openReader("n03");
        DislikeOptionDialog options = screen(toolbar(5), DislikeOptionDialog.class);
        // The fourth row, position 3, is expected to send option 4.
        shadowOf((ListView) options.findViewById(R.id.dislike_option_list)).performItemClick(3);
        assertEquals(4, result(options).getIntExtra("option", -1));
        waitFor(() -> Integer.valueOf(4).equals(server.dislikeOption("n03", 3)));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void fontOptionsResizeTheTextAndRebuildTheReaderAtNight() {
        // A second reader on the same doc, built straight from a docid extra, shows whether the
        // size change reaches other open readers.
        NewsActivity other = Robolectric.buildActivity(NewsActivity.class,
                new Intent().putExtra("docid", "n05")).setup().get();
        openReader("n05");
        // Huge text is expected at 1.4 times the content dimension, matched within half a pixel
        // below.
        float huge = reader.getResources().getDimension(R.dimen.ft_joke_content) * 1.4f;
        FontOptionDialog font = screen(toolbar(4), FontOptionDialog.class);
        font.findViewById(R.id.font_option_huge).performClick();
        assertEquals(1, result(font).getIntExtra("fontSizeChanged", 0));
        // The reader that got the result changes at once; the other one only once the broadcast is
        // handled, hence the wait.
        assertEquals(huge, content(reader).getTextSize(), 0.5f);
        waitFor(() -> Math.abs(content(other).getTextSize() - huge) < 0.5f); // the broadcast

        font = screen(toolbar(4), FontOptionDialog.class);
        font.findViewById(R.id.font_option_night_mode).performClick();
        // Pausing before the result and resuming after it follows Android's order, where a result
        // arrives while the caller is paused, just before onResume.
        readerCtl.pause();
        assertEquals(1, result(font).getIntExtra("nightModeChanged", 0));
        readerCtl.resume();
        // Night mode rebuilds the reader, so the controller hands back a different activity, whose
        // text must take the night colour.
        waitFor(() -> readerCtl.get() != reader);
        assertEquals(reader.getColor(R.color.text_night), content(readerCtl.get()).getCurrentTextColor());
    }

    @Test
    public void webViewLoadsTheLinkItIsGiven() {
        WebView web = (WebView) Robolectric.buildActivity(HipuWebViewActivity.class, tap("a01")).setup().get()
                .findViewById(R.id.hipu_web_view);
        assertEquals("https://ads.example.com/coffee", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void favouriteShareDialogShowsOnceAndSharesOnlyWhenBound() {
        openReader("n05");
        toolbar(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        toolbar(0).performClick();
        toolbar(0).performClick();
        // Two more clicks open no further dialog, so one dialog is shown in all and, with no bound
        // account, nothing is shared.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(0, shares());

        SinaWeiboUtil.bind("reader@weibo");
        toolbar(0).performClick();
        toolbar(0).performClick();
        // With the account bound, two more clicks log exactly one share.
        assertEquals(1, shares());
    }
}
