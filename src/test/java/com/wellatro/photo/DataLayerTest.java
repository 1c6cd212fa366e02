/*
 * Exercises the data layer without screens. DataSources made by DataSourceFactory report each load
 * through a DataSourceCallback. Requests and tasks are configured with setters and executed with
 * run, and their results and the test server's state are then compared.
 */
package com.wellatro.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.BaseRequest;
import unnamed.Comment;
import unnamed.DataSource;
import unnamed.DataSourceCallback;
import unnamed.DataSourceFactory;
import unnamed.DeleteCommentTask;
import unnamed.DislikeRequest;
import unnamed.FetchCommentsTask;
import unnamed.LikeCommentTask;
import unnamed.LikeRequest;
import unnamed.NewsFetcher;
import unnamed.NewsItem;
import unnamed.ShareRequest;

public class DataLayerTest extends ServerTestBase {

    /**
     * After each onLoadFinished, status[0] holds the load status and status[1] the error code. The
     * array lets the anonymous callback hand values back to the test.
     */
    private DataSource channel(int sourceType, String channelId, final int[] status) {
        Bundle params = new Bundle();
        params.putString("channelid", channelId);
        DataSource source = DataSourceFactory.create(sourceType, params);
        source.register(new DataSourceCallback() {
            @Override
            public void onLoadFinished(int s, boolean afterUpdate, int errCode) {
                status[0] = s;
                status[1] = errCode;
            }
        }, null);
        return source;
    }

    @Test
    public void channelLoadsPageByPageAndCountsNewDocsOnRefresh() {
        int[] status = {-1, -1};
        DataSource source = channel(7, "best", status);
        waitFor(() -> !source.isLoading());
        assertEquals(0, status[0]);
        assertEquals(DataSource.DEFAULT_COUNT, source.getNewsList().size());
        assertEquals("n01", ((NewsItem) source.getNewsList().getFirst()).docId);
        // On the first load every doc counts as new, so the new count equals the page size.
        assertEquals(DataSource.DEFAULT_COUNT, source.getNewCount());

        source.loadMore();
        waitFor(() -> !source.isLoading());
        source.loadMore();
        waitFor(() -> !source.isLoading());
        // Two loadMore calls bring the list to 22 docs, after which the source reports it is
        // finished.
        assertEquals(22, source.getNewsList().size());
        assertTrue(source.isFinished());

        // Reloading from offset 0 with nothing newer on the server counts 0 new docs, and the list
        // is back to a single page.
        assertTrue(source.load(0, DataSource.DEFAULT_COUNT, false));
        waitFor(() -> !source.isLoading());
        assertEquals(0, source.getNewCount());
        assertEquals(DataSource.DEFAULT_COUNT, source.getNewsList().size());
    }

    @Test
    public void likeTogglesOnTheServerAndMayCarryAQuestion() {
        int before = server.likeCount("n01");
        LikeRequest like = new LikeRequest(null);
        like.setParams("n01", "best", 0, 0, true, null);
        run(like);
        assertEquals(before + 1, like.getLikeCount());
        assertTrue(server.isLiked("n01", 0));
        // The like response also sets AppSettings' pending question, here q1.
        assertEquals("q1", AppSettings.getInstance().pendingQuestion.id);

        // The same request sent again undoes the like, because the server toggles it.
        LikeRequest unlike = new LikeRequest(null);
        unlike.setParams("n01", "best", 0, 0, true, null);
        run(unlike);
        assertEquals(before, server.likeCount("n01"));
        assertFalse(server.isLiked("n01", 0));
    }

    @Test
    public void dislikeCommentsAndLogsReachTheServer() {
        AppSettings.getInstance().getUser().userId = 2; // the server keeps n05 from this user's lists
        DislikeRequest dislike = new DislikeRequest(null);
        dislike.setParams("n05", "best", 0, 3, true, null);
        assertTrue(run(dislike).getResult().isSuccess());
        // The server records option 3 against user 2 for n05.
        assertEquals(Integer.valueOf(3), server.dislikeOption("n05", 2));

        FetchCommentsTask fetch = new FetchCommentsTask(null);
        // A first page (null anchor) of 3 comments carries the total count and the hot list.
        fetch.setRequest("n01", null, 3);
        run(fetch);
        assertEquals(server.comments("n01").size(), fetch.getTotalCount());
        assertEquals(3, fetch.getComments().size());
        assertEquals("c1", ((Comment) fetch.getHotComments().get(0)).id);

        FetchCommentsTask next = new FetchCommentsTask(null);
        // The next page is anchored at the third comment's id and carries no hot comments.
        next.setRequest("n01", ((Comment) fetch.getComments().get(2)).id, 3);
        run(next);
        assertFalse(next.getComments().isEmpty());
        assertTrue(next.getHotComments().isEmpty());

        int likes = server.commentLikes("c3");
        LikeCommentTask thumb = new LikeCommentTask(null);
        thumb.setTargetId("c3");
        run(thumb);
        assertEquals(likes + 1, server.commentLikes("c3"));

        long readTime = server.readTime("n02");
        ShareRequest log = new ShareRequest(null);
        log.logReadTime("n02", "best", "contentView", null, 1500);
        run(log);
        // The logged 1500 is added to n02's read time on the server.
        assertEquals(readTime + 1500, server.readTime("n02"));
    }

    @Test
    public void failuresReachTheCaller() {
        FetchCommentsTask fetch = new FetchCommentsTask(null);
        fetch.setRequest("n01", null, 10);
        DeleteCommentTask delete = new DeleteCommentTask(null);
        delete.setComment((Comment) run(fetch).getComments().get(0));
        run(delete);
        // The request completes at transport level while its result carries code 3.
        assertTrue(delete.getStatus().isSuccess());
        assertEquals(3, delete.getResult().getCode());

        NewsFetcher fetcher = new NewsFetcher(null);
        fetcher.setDocIds(new String[] {"nope"}, true, true);
        // An unknown docId yields an empty list, not a failure.
        assertTrue(run(fetcher).getNewsList().isEmpty());

        // With connections refused, the like's status fails and a source load reports status 1
        // with network_error as the error code.
        BaseRequest.serverUrl = "http://127.0.0.1:1";
        LikeRequest like = new LikeRequest(null);
        like.setParams("n02", "best", 0, 0, true, null);
        assertFalse(run(like).getStatus().isSuccess());
        int[] status = {-1, -1};
        DataSource source = channel(8, "joke", status);
        waitFor(() -> !source.isLoading());
        assertEquals(1, status[0]);
        assertEquals(R.string.network_error, status[1]);
    }
}
