/*
 * Drives the comment flows end to end under Robolectric against the test server. A doc is reached
 * the way a user reaches it: by tapping its home list row, then building the reader, joke page or
 * comment list from the started intent. Screens started for a result (login 113, editor 111) are
 * built from their intents, and their outcome is handed back with receiveResult, so each flow runs
 * through real activities in order. Server state is read back afterwards to confirm each action
 * arrived.
 */
package com.wellatro.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.photo.ui.content.AddCommentActivity;
import com.wellatro.photo.ui.content.JokeActivity;
import com.wellatro.photo.ui.content.NewsActivity;
import com.wellatro.photo.ui.content.NewsCommentsListActivity;
import com.wellatro.photo.ui.guide.CommentLoginActivity;
import com.wellatro.photo.ui.sidebar.SidebarHomeActivity;
import com.wellatro.photo.ui.widgets.NewsListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;
import unnamed.BaseRequest;
import unnamed.Comment;
import unnamed.ListItem;
import unnamed.NewsItem;

public class CommentsTest extends ServerTestBase {

    /** Taps the doc's home list row; answers the intent it starts. */
    private static Intent open(String docId) {
        var home = Robolectric.buildActivity(SidebarHomeActivity.class).setup().get();
        ListView list = ((NewsListView) home.findViewById(R.id.home_list)).getRefreshableView();
        // A one-element array lets the lambda record the found position, since a lambda cannot
        // assign a local. waitFor polls until the doc's row has loaded.
        int[] at = {-1};
        waitFor(() -> (at[0] = find(list.getAdapter(), docId)) >= 0);
        // A null view still goes through the list's item-click listener, as a tap does. The
        // started intent is then taken from the launcher's shadow.
        list.performItemClick(null, at[0], 0);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Position of the doc's or comment's row, else -1. */
    private static int find(Adapter a, String id) {
        for (int i = 0; i < a.getCount(); i++) {
            // Home list rows are ListItem wrappers, while comment adapters hold bare items, so the
            // row is unwrapped first. A NewsItem then matches on docId and a Comment on id.
            // Anything else maps to null, which id.equals never matches.
            Object o = a.getItem(i) instanceof ListItem ? ((ListItem) a.getItem(i)).data : a.getItem(i);
            if (id.equals(o instanceof NewsItem ? ((NewsItem) o).docId : o instanceof Comment ? ((Comment) o).id : null)) {
                return i;
            }
        }
        return -1;
    }

    private static JokeActivity joke(Intent intent) {
        var page = Robolectric.buildActivity(JokeActivity.class, intent).setup().get();
        // Comments load asynchronously; the loading view turning GONE marks the first page as
        // done.
        waitFor(() -> page.loadingView.getVisibility() == View.GONE);
        return page;
    }

    /** The doc's reader, then the comment list its onCommentClicked opens. */
    private static NewsCommentsListActivity list(String docId) {
        var reader = Robolectric.buildActivity(NewsActivity.class, open(docId)).setup().get();
        // With a null view, onCommentClicked starts the comment list, whose intent is then built
        // into that activity.
        reader.onCommentClicked(null);
        var list = Robolectric.buildActivity(NewsCommentsListActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        waitFor(() -> list.loadingView.getVisibility() == View.GONE);
        return list;
    }

    /** Clicks an action of the comment's row. */
    private static void tap(Adapter a, String commentId, int action) {
        // Builds a fresh row for the comment's position and clicks the action inside it, so the
        // row need not be on screen.
        a.getView(find(a, commentId), null, null).findViewById(action).performClick();
    }

    /** Sends text from the editor the screen started; hands its result back. */
    private static void write(Activity screen, String text) {
        var add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(111, add.requestCode);
        var editor = Robolectric.buildActivity(AddCommentActivity.class, add.intent).setup().get();
        ((EditText) editor.findViewById(R.id.edtComment)).setText(text);
        editor.findViewById(R.id.btnSend).performClick();
        // Sending posts asynchronously and the editor finishes only afterwards, so its result code
        // and data are read after that.
        waitFor(editor::isFinishing);
        shadowOf(screen).receiveResult(add.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Signs in on the login screen (113) the screen started; hands its result back. */
    private static void login(Activity screen) {
        var login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(113, login.requestCode);
        var signIn = Robolectric.buildActivity(CommentLoginActivity.class, login.intent).setup().get();
        ((ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(screen).receiveResult(login.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /**
     * Signs the shared user in without the login screen. Any non-zero accountType makes isGuest
     * false.
     */
    private static void signIn(int userId) {
        var user = AppSettings.getInstance().getUser();
        user.userId = userId;
        user.accountType = 1;
    }

    @Test
    public void listShowsHotAndNormalOrEmptyTip() {
        var list = list("n01");
        assertEquals(server.comments("n01").size(), list.comments.size());
        assertFalse(list.hotComments.isEmpty());
        // a label over each part
        assertEquals(list.hotComments.size() + list.comments.size() + 2, NewsCommentsListActivity.getAdapter(list).getCount());
        assertEquals(View.GONE, list.emptyTip.getVisibility());
        // n02 has no comments on the server, so its list shows the empty tip.
        assertEquals(View.VISIBLE, list("n02").emptyTip.getVisibility());
        assertEquals(server.comments("j01").size() + 2, JokeActivity.getAdapter(joke(open("j01"))).getCount());
    }

    @Test
    public void aGuestSignsInThenWritesAComment() {
        var list = list("n03");
        int count = list.commentCount;
        // As a guest, onAddComment leads to the login screen first. After sign-in the editor
        // opens, and the new comment lands first on the server and in the list.
        list.onAddComment(null);
        login(list);
        write(list, "first!");
        assertEquals("first!", server.comments("n03").get(0).get("text"));
        assertEquals("first!", ((Comment) list.comments.get(0)).text);
        assertEquals(count + 1, list.commentCount);
    }

    @Test
    public void aGuestSignsInFromTheNewsReaderAndTheEditorOpens() {
        var reader = Robolectric.buildActivity(NewsActivity.class, open("n05")).setup().get();
        ((ViewGroup) reader.findViewById(R.id.toolbar_container)).getChildAt(1).performClick();
        login(reader);
        write(reader, "from the reader");
        assertEquals("from the reader", server.comments("n05").get(0).get("text"));
    }

    @Test
    public void ownCommentIsDeletedFromItsRow() {
        signIn(7);
        var list = list("n04");
        int count = list.commentCount;
        // Two comments are written so that the first delete leaves a non-empty list and the second
        // empties it.
        for (String text : new String[] {"one", "two"}) {
            list.onAddComment(null);
            write(list, text);
        }
        // one of two gone: the other stays shown; the last gone: the empty tip
        for (int left = 1; left >= 0; left--) {
            String id = ((Comment) list.comments.get(0)).id;
            // Expected count after each delete: count+1 after the first (left 1), count after the
            // second (left 0). n is a fresh local so the lambda can capture it.
            int n = count + left;
            tap(NewsCommentsListActivity.getAdapter(list), id, R.id.btnDelete);
            waitFor(() -> list.commentCount == n);
            assertTrue(server.comments("n04").stream().noneMatch(c -> id.equals(c.get("id"))));
            assertEquals(left == 0, list.emptyTip.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void thumbUpReachesServerAndPromptsOnce() {
        signIn(8);
        Adapter rows = NewsCommentsListActivity.getAdapter(list("n01"));
        int likes = server.commentLikes("c3");
        tap(rows, "c3", R.id.btnThumbUp);
        waitFor(() -> server.commentLikes("c3") == likes + 1);
        // The first thumb-up shows a prompt dialog, which is then dismissed.
        var prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.dismiss();
        tap(rows, "c4", R.id.btnThumbUp);
        // Thumbing up another comment shows no new dialog, since the latest dialog is still the
        // dismissed one.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void swipingTheListDownClosesIt() {
        var list = list("n01");
        // {action, y}: down, past the slop, far down, up
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 140},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // obtain(downTime, eventTime, action, x, y, meta) reuses y as eventTime. x stays 100
            // while y moves from 100 to 400, a 300-pixel drag downward.
            list.findViewById(R.id.rootView).dispatchTouchEvent(MotionEvent.obtain(0, e[1], e[0], 100, e[1], 0));
        }
        assertTrue(list.isFinishing());
    }

    @Test
    public void countFloorFailureTextAndEndOfPaging() {
        var page = joke(open("j02"));
        // no comments: the empty first page ends the paging and shows the tip
        assertEquals(View.VISIBLE, page.emptyTip.getVisibility());
        signIn(9);
        page.onCommentWrite(null);
        write(page, "lol");
        // a delete result while the count already reads 0
        page.commentCount = 0;
        // The only comment is deleted while the count already reads 0, and the count must stay 0;
        // the success toast marks the delete as done.
        tap(JokeActivity.getAdapter(page), ((Comment) page.comments.get(0)).id, R.id.btnDelete);
        waitFor(() -> page.getString(R.string.operation_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, page.commentCount);

        // The intent is taken before the URL is broken, because open needs the server to fill the
        // home list.
        Intent again = open("j02");
        // Loopback port 1 refuses connections, so the comment fetch fails and the empty tip shows
        // the failure text instead.
        BaseRequest.serverUrl = "http://127.0.0.1:1";
        var failed = joke(again);
        assertEquals(failed.getString(R.string.fetch_comments_failed),
                ((TextView) failed.emptyTip.findViewById(R.id.txtEmpty)).getText().toString());
        assertEquals(View.VISIBLE, failed.emptyTip.getVisibility());
    }
}
