/*
 * Shows the comments of one news item, passed in the news extra, in a list with a count beside the
 * title, and handles adding, deleting, liking and sharing them. onCreate binds the views and
 * starts a single FetchCommentsTask, and handleCommentsResult fills comments and hotComments and
 * switches between the list and the empty tip. Adding goes through onAddComment: a user whose id
 * is 0 goes first to a login screen (request 113) and then to the editor (request 111), and
 * onActivityResult prepends the comment the editor returns. A 1001 result can resend a like and
 * share it to Sina and Tencent Weibo. Swiping the root away or pressing back closes the screen
 * with a slide-out animation.
 */
package com.wellatro.photo.ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.photo.HipuApplication;
import com.wellatro.photo.ui.HipuBaseActivity;
import com.wellatro.photo.ui.guide.CommentLoginActivity;
import com.wellatro.photo.ui.widgets.SwipableVerticalLinearLayout;

import java.util.ArrayList;
import java.util.UUID;

import unnamed.Analytics;
import unnamed.AppSettings;
import unnamed.Comment;
import unnamed.CommentListAdapter;
import unnamed.CommentListListener;
import unnamed.CommentListShareDialogListener;
import unnamed.ActionDialogBuilder;
import unnamed.DataListener;
import unnamed.DeleteCommentTask;
import unnamed.FetchCommentsTask;
import unnamed.LikeCommentTask;
import unnamed.ListObserver;
import unnamed.NewsItem;
import unnamed.PrefsUtil;
import unnamed.ResultCallback;
import unnamed.ShareType;
import unnamed.SinaWeiboUtil;
import unnamed.SwipeHandler;
import unnamed.SwipeListener;
import unnamed.TencentWeiboUtil;
import unnamed.UrlUtil;

/**
 * Full-screen comment list for one news item, closed by swiping the root layout away. The "news"
 * extra is required. The static methods forward to members of the given instance.
 */
public class NewsCommentsListActivity extends HipuBaseActivity implements ResultCallback, SwipeListener {

    /**
     * Null until the first successful fetch or the first added comment. A later fetch appends to
     * it.
     */
    public ArrayList comments = null;
    public ArrayList hotComments = null;
    ListView listView = null;
    TextView titleText = null;
    public View loadingView = null;
    TextView emptyText = null;
    ImageView emptyImage = null;
    public View emptyTip = null;
    TextView commentCountText = null;
    public NewsItem news = null;
    public String docId = null;
    /**
     * Seeded from news.commentCount, replaced by a positive server total, and moved by adds and
     * deletes. It is shown as "(n)" only when positive.
     */
    public int commentCount = 0;
    public ArrayList pendingList = new ArrayList();
    String newsTitle = null;
    SwipeHandler swipeHandler = null;
    /**
     * Set when a fetch returns an empty or null page.
     */
    boolean endReached = false;

    /**
     * Dims the screen in day theme while login or the editor is open. onResume hides it again.
     */
    View maskView = null;

    public DataListener commentListener = new CommentListListener(this);
    private String likedCommentId = null;
    private BaseAdapter adapter = new CommentListAdapter(this);

    /**
     * shareToWeibo and the 1001 result do nothing while likedCommentId is null.
     */
    public static String setLikedCommentId(NewsCommentsListActivity activity, String id) {
        activity.likedCommentId = id;
        return id;
    }

    public static void handleDeleteResult(NewsCommentsListActivity activity, DeleteCommentTask task) {
        activity.handleDeleteResult(task);
    }

    public static void handleCommentsResult(NewsCommentsListActivity activity, FetchCommentsTask task) {
        activity.handleCommentsResult(task);
    }

    public static void unregisterTask(NewsCommentsListActivity activity, ListObserver task) {
        activity.unregisterTask(task);
    }

    /**
     * A delete is counted only when the task status and the server result both succeed, and the
     * count is clamped at 0. When the adapter has fewer than 3 rows, the list hides and the empty
     * tip shows.
     */
    private void handleDeleteResult(DeleteCommentTask task) {
        if(task.getStatus().isSuccess() && task.getResult().isSuccess()) {
            this.commentCount -= 1;
            if(this.commentCount < 0) {
                this.commentCount = 0;
            }

            Toast.makeText(this, com.wellatro.photo.R.string.operation_succ, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, com.wellatro.photo.R.string.delete_comment_failed, Toast.LENGTH_SHORT).show();
        }

        if(this.adapter.getCount() < 3) {
            this.listView.setVisibility(View.GONE);
            this.emptyTip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Code 0 means success. The page is appended to comments, or becomes comments if none exist
     * yet. hotComments is replaced.
     */
    private void handleCommentsResult(FetchCommentsTask task) {
        if(task.getResult().getCode() == 0) {
            ArrayList newComments = task.getComments();
            if(this.comments != null) {
                this.comments.addAll(newComments);
            } else {
                this.comments = newComments;
            }

            this.hotComments = task.getHotComments();
            int totalCount = task.getTotalCount();
            // For example, a total of 12 sets the count text to "(12)". A total of 0 or less
            // leaves both the count and the text unchanged.
            if(totalCount > 0) {
                this.commentCount = totalCount;
                this.commentCountText.setText("(" + this.commentCount + ")");
            }

            if(newComments == null || newComments.size() < 1) {
                this.endReached = true;
            }

            // The tip depends only on this result: when both lists are empty it shows. Otherwise
            // the list, kept invisible since onCreate, becomes visible and the adapter refreshes.
            if((this.hotComments == null || this.hotComments.size() <= 0) && (newComments == null || newComments.size() <= 0)) {
                this.emptyTip.setVisibility(View.VISIBLE);
            } else {
                this.listView.setVisibility(View.VISIBLE);
                this.adapter.notifyDataSetChanged();
            }
        } else {
            // On failure, the count taken from the news item is still shown if it is positive.
            this.emptyText.setText(com.wellatro.photo.R.string.fetch_comments_failed);
            this.emptyTip.setVisibility(View.VISIBLE);
            if(this.commentCount > 0) {
                this.commentCountText.setText("(" + this.commentCount + ")");
            }
        }

    }

    public static boolean isNightTheme(NewsCommentsListActivity activity) {
        return activity.isNightTheme;
    }

    /**
     * Platform 0 builds a Sina Weibo link and any other value builds a Tencent Weibo one. The text
     * fills share_thumb_up_message with the title and that link.
     */
    private String buildShareText(int platform) {
        String shareUrl;
        if(platform == 0) {
            shareUrl = UrlUtil.buildShareUrl(this.news.docId, "com.sina.weibo", "weibo");
        } else {
            shareUrl = UrlUtil.buildShareUrl(this.news.docId, "com.tencent.weibo", "weibo");
        }

        return this.getString(com.wellatro.photo.R.string.share_thumb_up_message, this.news.title, shareUrl);
    }

    public static void registerTask(NewsCommentsListActivity activity, ListObserver task) {
        activity.registerTask(task);
    }

    public static BaseAdapter getAdapter(NewsCommentsListActivity activity) {
        return activity.adapter;
    }

    @Override
    public void onResult(int resultCode) {
        // Code 0 starts the same add flow as onAddComment with no view. Any other code shows a
        // failure toast.
        if(resultCode == 0) {
            this.onAddComment(null);
        } else {
            Toast.makeText(this, com.wellatro.photo.R.string.operation_fail, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onSwipeDismiss() {
        // No enter animation is used; the closing page slides out to the right.
        this.finish();
        this.overridePendingTransition(0, com.wellatro.photo.R.anim.slide_out_right);
    }

    @Override
    public void onSwipeStarted() {
    }

    @Override
    public void onSwipeCancelled() {
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new comment is marked as the user's own and placed at index 0. The empty tip hides
        // and the list shows, even if it was hidden after an empty fetch.
        if(requestCode == 111 && data != null) {
            Comment comment = (Comment)data.getSerializableExtra("comment");
            if(comment != null) {
                comment.isOwn = true;
                if(this.comments == null) {
                    this.comments = new ArrayList();
                    this.comments.add(comment);
                } else {
                    this.comments.add(0, comment);
                }

                this.commentCount += 1;
                this.emptyTip.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
                if(this.commentCount > 0) {
                    this.commentCountText.setText("(" + this.commentCount + ")");
                }

                this.adapter.notifyDataSetChanged();
            }
        } else if(requestCode == 113) {
            if(!AppSettings.getInstance().getUser().isGuest()) {
                this.openAddComment();
            }
        } else if(requestCode == 1001) {
            // accountChanged stays false when no data comes back.
            boolean accountChanged = false;
            if(data != null) {
                accountChanged = data.getBooleanExtra("accountChanged", false);
            }

            if(accountChanged && this.likedCommentId != null) {
                LikeCommentTask task = new LikeCommentTask(null);
                task.setTargetId(this.likedCommentId);
                task.execute();
            }

            if(PrefsUtil.getBoolean("thumb_up_comment_share", false)) {
                this.shareToWeibo();
            }
        }

    }

    /**
     * Takes a View so it can serve as a click handler. The view is never read, which is why
     * onResult can pass null. A userId of 0 sends the user to login first, with request 113.
     */
    public void onAddComment(View view) {
        if(AppSettings.getInstance().getUser().userId == 0) {
            // The mask shows only in day theme, and onResume hides it again on return.
            if(!isNightTheme) {
                this.maskView.setVisibility(View.VISIBLE);
            }

            this.startActivityForResult(new Intent(this, CommentLoginActivity.class), 113);
            this.overridePendingTransition(com.wellatro.photo.R.anim.slide_in_from_bot, 0);
        } else {
            this.openAddComment();
        }

    }

    public void onBack(View view) {
        this.onBackPressed();
    }

    /**
     * Replaces the default exit animation with a slide to the right.
     */
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(0, com.wellatro.photo.R.anim.slide_out_right);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before isNightTheme is read below. The layout itself follows
        // HipuApplication.nightMode.
        this.loadThemeSetting();
        if(isNightTheme) {
            if(HipuApplication.shouldSetWindowBackground(this, false)) {
                this.getWindow().getDecorView().setBackgroundColor(this.getResources().getColor(com.wellatro.photo.R.color.panel_bg_nt));
            }
        } else if(HipuApplication.shouldSetWindowBackground(this, true)) {
            this.getWindow().getDecorView().setBackgroundColor(this.getResources().getColor(com.wellatro.photo.R.color.panel_bg));
        }

        if(HipuApplication.getInstance().nightMode) {
            this.setContentView(com.wellatro.photo.R.layout.doc_comment_list_layout_night);
        } else {
            this.setContentView(com.wellatro.photo.R.layout.doc_comment_list_layout);
        }

        SwipableVerticalLinearLayout rootView = (SwipableVerticalLinearLayout) this.findViewById(com.wellatro.photo.R.id.rootView);
        rootView.setOnSwipingListener(this);
        // The docid extra is read first but is overwritten by news.docId when news is present.
        this.docId = this.getIntent().getStringExtra("docid");
        this.news = (NewsItem)this.getIntent().getSerializableExtra("news");
        // Without news the activity finishes, and no view is bound and no fetch starts.
        if(this.news == null) {
            this.finish();
        } else {
            this.docId = this.news.docId;
            this.commentCount = this.news.commentCount;
            this.listView = (ListView)this.findViewById(com.wellatro.photo.R.id.listview);
            // Invisible, so the list keeps its space but stays hidden until handleCommentsResult
            // shows it.
            this.listView.setVisibility(View.INVISIBLE);
            this.titleText = (TextView)this.findViewById(com.wellatro.photo.R.id.txtTitle);
            this.loadingView = this.findViewById(com.wellatro.photo.R.id.loadingAnimation);
            this.emptyText = (TextView)this.findViewById(com.wellatro.photo.R.id.txtEmpty);
            this.emptyImage = (ImageView)this.findViewById(com.wellatro.photo.R.id.imgEmpty);
            this.emptyTip = this.findViewById(com.wellatro.photo.R.id.emptyTip);
            this.commentCountText = (TextView)this.findViewById(com.wellatro.photo.R.id.txtCommentCount);
            if(this.commentCount > 0) {
                this.commentCountText.setText("(" + this.commentCount + ")");
            }

            this.titleText.setText(this.getString(com.wellatro.photo.R.string.weibo_comment_view_title));
            this.listView.setAdapter(this.adapter);
            this.requestComments();
            this.maskView = this.findViewById(com.wellatro.photo.R.id.mask);

            Analytics.trackEvent(this, "PageNewsCommentList");
        }
    }

    /**
     * Detaches this activity from swipeHandler, if one is set, before the base teardown.
     */
    protected void onDestroy() {
        if(this.swipeHandler != null) {
            this.swipeHandler.setListener(null);
        }

        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // Hides the mask on returning from login or the editor; night theme never shows it.
        if(!isNightTheme) {
            maskView.setVisibility(View.GONE);
        }

    }

    private void openAddComment() {
        Analytics.trackEvent(this, "addComment");
        if(!isNightTheme) {
            this.maskView.setVisibility(View.VISIBLE);
        }

        // The editor receives docid, news and a fresh UUID registered with the application.
        // Request 111 routes its result to the prepend branch of onActivityResult.
        Intent intent = new Intent(this, AddCommentActivity.class);
        intent.putExtra("docid", this.docId);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().registerUuid(uuid);
        intent.putExtra("uuid", uuid);
        intent.putExtra("news", this.news);
        this.startActivityForResult(intent, 111);
        this.overridePendingTransition(com.wellatro.photo.R.anim.slide_in_from_bot, 0);
    }

    public static void showShareDialog(NewsCommentsListActivity activity) {
        activity.showShareDialog();
    }

    public static void shareToWeibo(NewsCommentsListActivity activity) {
        activity.shareToWeibo();
    }

    /**
     * Makes one fetch with no lastId. The task is registered first, and then the loading animation
     * shows.
     */
    private void requestComments() {
        FetchCommentsTask task = new FetchCommentsTask(this.commentListener);
        this.registerTask(task);
        task.setRequest(this.docId, null, 400);
        task.execute();
        this.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the popup event and shows a confirm/cancel dialog whose answer goes to
     * CommentListShareDialogListener.
     */
    private void showShareDialog() {
        Analytics.logEvent("thumb_up_comment_share_dialog_popup");
        new ActionDialogBuilder().setMessage(this.getString(com.wellatro.photo.R.string.tip_favorite_share)).setCancelText(this.getString(com.wellatro.photo.R.string.tip_favorite_share_cancel)).setConfirmText(this.getString(com.wellatro.photo.R.string.tip_favorite_share_confirm)).setListener(new CommentListShareDialogListener(this)).create(this).show();
    }

    /**
     * Nothing runs while likedCommentId is null. Each platform is tried on its own and logged only
     * when its share returns true, and both link to news.url.
     */
    private void shareToWeibo() {
        if(this.likedCommentId != null) {
            if(SinaWeiboUtil.share(this.buildShareText(0), this.news.url, null)) {
                Analytics.logShare(this.news.docId, this.news.category, null, this.likedCommentId, ShareType.WEIBO.platform, this.news.impressionId);
            }

            if(TencentWeiboUtil.share(this.buildShareText(2), this.news.url, null)) {
                Analytics.logShare(this.news.docId, this.news.category, null, this.likedCommentId, ShareType.TENCENT_WEIBO.platform, this.news.impressionId);
            }
        }

    }

}
