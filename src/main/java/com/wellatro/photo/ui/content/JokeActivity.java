/*
 * Shows one joke from the base class's news list as the header row of a ListView and lists its
 * comments as the rows below, fetching them in the background. loadContentData binds the current
 * page's views through refreshViews, clears the comment lists and starts a FetchCommentsTask with
 * commentListener. Fetch results arrive at handleCommentsResult and delete results at
 * handleDeleteResult. Returns from the editor, the login screen and the like flow arrive at
 * onActivityResult, which updates comments and commentCount or resends a like and shares it to
 * Sina and Tencent Weibo. The adapter, the lists and the view fields are shared by all of these,
 * so refreshViews must run before any method touches the views.
 */
package com.wellatro.photo.ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.photo.HipuApplication;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.AppSettings;
import unnamed.Comment;
import unnamed.ActionDialogBuilder;
import unnamed.DataListener;
import unnamed.DeleteCommentTask;
import unnamed.FetchCommentsTask;
import unnamed.JokeCommentCountUpdater;
import unnamed.JokeCommentsAdapter;
import unnamed.JokeCommentsListener;
import unnamed.JokeShareDialogListener;
import unnamed.JokeSourceClickListener;
import unnamed.LikeCommentTask;
import unnamed.ListItem;
import unnamed.ListObserver;
import unnamed.NewsItem;
import unnamed.NewsTracker;
import unnamed.PrefsUtil;
import unnamed.ShareType;
import unnamed.SinaWeiboUtil;
import unnamed.TencentWeiboUtil;
import unnamed.ToolbarItem;
import unnamed.UrlUtil;

/**
 * Content page for one joke: the joke text and its source sit in a list header, with comments
 * below. The static methods forward to members of the given instance.
 */
public class JokeActivity extends BaseContentActivity {

    /**
     * Root of the page that viewSwitcher currently shows. refreshViews reassigns it, so it changes
     * whenever the switcher moves to another page.
     */
    View contentView;
    TextView contentText, sourceText;
    /**
     * -1 marks that scaledDensity has not been read yet. onFontSizeChanged reads it once and then
     * reuses it.
     */
    float cachedDensity = -1.0F;
    /**
     * Total comments for the current item. It takes the server total when that total is positive,
     * goes up by 1 for each added comment and down by 1 for each delete, and is clamped at 0 after
     * a delete.
     */
    public int commentCount = 0;
    /**
     * Set when a fetch returns an empty or null page.
     */
    boolean endReached = false;
    TextView titleView = null;

    /**
     * Null until the first successful fetch or the first added comment. Later fetches append to
     * it.
     */
    public ArrayList comments = null;
    public ArrayList hotComments = null;
    public ArrayList pendingList = new ArrayList();
    public ListView listView = null;
    public View emptyTip = null;
    public View loadingView = null;
    TextView emptyText = null;

    /**
     * Read from the scroll_to_comment intent extra in onCreate, and false when that extra is
     * absent.
     */
    public boolean scrollToComment = false;
    View.OnClickListener sourceClickListener = new JokeSourceClickListener(this);

    public DataListener commentListener = new JokeCommentsListener(this);

    private String likedCommentId = null;
    /**
     * Created with the activity and reused for every page. createContentView sets it on each new
     * ListView.
     */
    private JokeCommentsAdapter adapter = new JokeCommentsAdapter(this, null);

    /**
     * Stores the id in likedCommentId and returns it unchanged. shareToWeibo and the 1001 result
     * do nothing while likedCommentId is null.
     */
    public static String setLikedCommentId(JokeActivity activity, String id) {
        activity.likedCommentId = id;
        return id;
    }

    public static void showShareDialog(JokeActivity activity) {
        activity.showShareDialog();
    }

    public static void handleDeleteResult(JokeActivity activity, DeleteCommentTask task) {
        activity.handleDeleteResult(task);
    }

    public static void handleCommentsResult(JokeActivity activity, FetchCommentsTask task) {
        activity.handleCommentsResult(task);
    }

    public static void unregisterTask(JokeActivity activity, ListObserver task) {
        activity.unregisterTask(task);
    }

    /**
     * A delete is counted only when both the task status and the server result report success. For
     * example, a commentCount of 0 becomes -1 and is clamped back to 0. A toast reports either
     * outcome, and the empty tip is shown once the adapter holds fewer than 3 rows. The comment
     * rows themselves are not removed here.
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

        if(adapter.getCount() < 3) {
            this.emptyTip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Code 0 means success. The fetched page is appended to comments, or becomes comments when
     * none exist yet. hotComments is replaced, not merged.
     */
    private void handleCommentsResult(FetchCommentsTask task) {
        if(task.getResult().getCode() == 0) {
            ArrayList newComments = task.getComments();
            if(comments != null) {
                comments.addAll(newComments);
            } else {
                comments = newComments;
            }

            hotComments = task.getHotComments();
            // A total of 0 or less keeps the count already held; for example, 5 stays 5 when the
            // server returns 0.
            int totalCount = task.getTotalCount();
            if(totalCount > 0) {
                commentCount = totalCount;
            }

            if(newComments == null || newComments.size() == 0) {
                endReached = true;
            }

            // endReached has just been set whenever this page is empty, so the tip shows exactly
            // when both the hot list and this page are empty.
            if((hotComments == null || hotComments.size() <= 0) && (newComments == null || newComments.size() <= 0) && endReached) {
                this.emptyTip.setVisibility(View.VISIBLE);
            } else {
                this.emptyTip.setVisibility(View.GONE);
            }

            // The updater receives the raw totalCount, which can differ from commentCount when the
            // server total was not positive.
            this.runOnUiThread(new JokeCommentCountUpdater(this, totalCount));
        } else {
            this.emptyText.setText(com.wellatro.photo.R.string.fetch_comments_failed);
            this.emptyTip.setVisibility(View.VISIBLE);
        }

        // Both outcomes hide the loading animation and refresh the adapter.
        this.loadingView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    public static void shareToWeibo(JokeActivity activity) {
        activity.shareToWeibo();
    }

    public static void registerTask(JokeActivity activity, ListObserver task) {
        activity.registerTask(task);
    }

    /**
     * The task is registered before it executes. A null lastId asks from the start. The loading
     * animation shows and the empty tip hides until the result arrives.
     */
    private void requestComments(String lastId) {
        FetchCommentsTask task = new FetchCommentsTask(this.commentListener);
        this.registerTask(task);
        task.setRequest(this.news.docId, lastId, 100);
        task.execute();
        this.loadingView.setVisibility(View.VISIBLE);
        this.emptyTip.setVisibility(View.GONE);
    }

    public static JokeCommentsAdapter getAdapter(JokeActivity activity) {
        return activity.adapter;
    }

    /**
     * Platform 0 builds a Sina Weibo share URL. Any other value builds a Tencent Weibo one;
     * shareToWeibo passes 2. Both fill share_thumb_up_message with the title and that URL.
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

    /**
     * Rebinds every view field to the page viewSwitcher currently shows. The header is found
     * through the content_header tag set in createContentView, so this only works on views built
     * there. The empty tip starts hidden.
     */
    private void refreshViews() {
        // contentView is bound first because the list and its header are found through it.
        contentView = this.viewSwitcher.getCurrentView();
        listView = (ListView) this.contentView.findViewById(com.wellatro.photo.R.id.listview);

        final View contentHeaderView = (View) this.listView.getTag(com.wellatro.photo.R.id.content_header);
        this.contentText = (TextView) contentHeaderView.findViewById(com.wellatro.photo.R.id.tvContent);
        this.sourceText = (TextView) contentHeaderView.findViewById(com.wellatro.photo.R.id.sourceBtn);
        this.loadingView = contentHeaderView.findViewById(com.wellatro.photo.R.id.loadingAnimation);
        this.emptyText = (TextView) contentHeaderView.findViewById(com.wellatro.photo.R.id.txtEmpty);
        this.emptyTip = contentHeaderView.findViewById(com.wellatro.photo.R.id.emptyTip);
        emptyTip.setVisibility(View.GONE);
    }

    private void showShareDialog() {
        Analytics.logEvent("thumb_up_comment_share_dialog_popup");
        new ActionDialogBuilder().setMessage(this.getString(com.wellatro.photo.R.string.tip_favorite_share)).setCancelText(this.getString(com.wellatro.photo.R.string.tip_favorite_share_cancel)).setConfirmText(this.getString(com.wellatro.photo.R.string.tip_favorite_share_confirm)).setListener(new JokeShareDialogListener(this)).create(this).show();
    }

    /**
     * Does nothing until likedCommentId is set. The Sina and Tencent shares are tried
     * independently. Each is logged with its own platform key only when its share call returns
     * true.
     */
    private void shareToWeibo() {
        if(this.likedCommentId != null) {
            if(SinaWeiboUtil.share(this.buildShareText(0), UrlUtil.getNewsUrl(this.news.docId), null)) {
                Analytics.logShare(this.news.docId, this.news.category, null, this.likedCommentId, ShareType.WEIBO.platform, this.news.impressionId);
            }

            if(TencentWeiboUtil.share(this.buildShareText(2), UrlUtil.getNewsUrl(this.news.docId), null)) {
                Analytics.logShare(this.news.docId, this.news.category, null, this.likedCommentId, ShareType.TENCENT_WEIBO.platform, this.news.impressionId);
            }
        }

    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup parent) {
        View root;
        if(nightMode) {
            root = layoutInflater.inflate(com.wellatro.photo.R.layout.news_view_joke_layout_night, parent, false);
        } else {
            root = layoutInflater.inflate(com.wellatro.photo.R.layout.news_view_joke_layout, parent, false);
        }

        ListView contentList = (ListView) root.findViewById(com.wellatro.photo.R.id.listview);
        View header;
        if(this.nightMode) {
            // The header is inflated against listView only for layout parameters. With
            // attachToRoot false, it is not added to that view.
            header = layoutInflater.inflate(com.wellatro.photo.R.layout.news_view_joke_header_night, this.listView, false);
        } else {
            header = layoutInflater.inflate(com.wellatro.photo.R.layout.news_view_joke_header, this.listView, false);
        }

        // The header joins the list as a non-selectable row carrying the data "header". It is
        // added before setAdapter, which older Android versions require.
        contentList.addHeaderView(header, "header", false);
        // This tag is how refreshViews later finds the header from the list.
        contentList.setTag(com.wellatro.photo.R.id.content_header, header);
        contentList.setAdapter(this.adapter);
        TextView sourceBtn = (TextView)root.findViewById(com.wellatro.photo.R.id.sourceBtn);
        sourceBtn.setOnClickListener(this.sourceClickListener);
        return root;
    }

    @Override
    protected void loadContentData() {
        // Binds the fields to the current page first, because every later step writes into those
        // views.
        this.refreshViews();
        // An out-of-range newsIndex keeps the previous news item.
        if(this.newsIndex < this.newsItems.size() && this.newsIndex >= 0) {
            this.news = (NewsItem)((ListItem)this.newsItems.get(this.newsIndex)).data;
        }

        if(this.news != null) {
            this.contentText.setText(this.news.content);
            this.sourceText.setText(this.getString(com.wellatro.photo.R.string.joke_content_source, this.news.source));
        }

        // Clearing the old lists before the fetch keeps the previous item's comments from showing
        // while the new ones load.
        if(this.comments != null) {
            this.comments.clear();
        }

        if(this.hotComments != null) {
            this.hotComments.clear();
        }

        if(this.pendingList != null) {
            this.pendingList.clear();
        }

        this.adapter.notifyDataSetChanged();
        // A null lastId fetches from the first page.
        this.requestComments(null);
        AppSettings.getInstance().setCurrentDoc(this.docId, this.sourceChannel);
        NewsTracker.markViewed(this.news);
    }

    @Override
    protected void loadNews(boolean fromPush) {
        // fromPush is not read; both cases reload the same way.
        this.loadContentData();
    }

    @Override
    public void onFontSizeChanged() {
        View currentView = this.viewSwitcher.getCurrentView();
        TextView contentTextView = (TextView)currentView.findViewById(com.wellatro.photo.R.id.tvContent);
        TextView titleTextView = (TextView)currentView.findViewById(com.wellatro.photo.R.id.tvTitle);
        // getDimension returns pixels, while setTextSize(float) takes sp, hence the division by
        // scaledDensity below.
        float titleSizeValue = this.getResources().getDimension(com.wellatro.photo.R.dimen.ft_joke_content_title);
        float contentSizeValue = this.getResources().getDimension(com.wellatro.photo.R.dimen.ft_joke_content);
        float fontRatio = 1.0F;
        if(this.cachedDensity == -1.0F) {
            this.cachedDensity = this.getResources().getDisplayMetrics().scaledDensity;
        }

        // Levels 0, 2 and 3 scale by 0.9, 1.2 and 1.4. Level 1 and any other value keep 1.0.
        switch(HipuApplication.getInstance().fontSizeLevel) {
            case 0:
                fontRatio = 0.9F;
                break;
            case 1:
            default:
                break;
            case 2:
                fontRatio = 1.2F;
                break;
            case 3:
                fontRatio = 1.4F;
        }

        // For example, a 32px dimension at level 2 with a scaledDensity of 2.0 gives 32 * 1.2 /
        // 2.0 = 19.2 sp.
        contentTextView.setTextSize(contentSizeValue * fontRatio / this.cachedDensity);
        titleTextView.setTextSize(titleSizeValue * fontRatio / this.cachedDensity);
    }

    @Override
    protected void onNewsShown() {
    }

    @Override
    protected ToolbarItem[] getDefaultToolbarItems() {
        // The default set is the main set with Like added in front.
        return new ToolbarItem[]{ToolbarItem.Like, ToolbarItem.Comment, ToolbarItem.Share, ToolbarItem.More};
    }

    @Override
    protected ToolbarItem[] getMainToolbarItems() {
        return new ToolbarItem[]{ToolbarItem.Comment, ToolbarItem.Share, ToolbarItem.More};
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 111 returns a new comment from the editor. It is marked as the user's own and
        // placed at index 0, so it appears first.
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

                this.adapter.notifyDataSetChanged();
            }
        } else if(requestCode == 113) {
            if(!AppSettings.getInstance().getUser().isGuest()) {
                this.openCommentEditor();
            }
        } else if(requestCode == 1001) {
            // If accountChanged is true and likedCommentId is set, a like for it is resent with no
            // listener. The share then runs only when the thumb_up_comment_share preference is
            // true.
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

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background colour follows nightMode and is set only when
        // HipuApplication.shouldSetWindowBackground allows it.
        if(this.nightMode) {
            if(HipuApplication.shouldSetWindowBackground(this, false)) {
                this.getWindow().getDecorView().setBackgroundColor(this.getResources().getColor(com.wellatro.photo.R.color.panel_bg_nt));
            }
        } else if(HipuApplication.shouldSetWindowBackground(this, true)) {
            this.getWindow().getDecorView().setBackgroundColor(this.getResources().getColor(com.wellatro.photo.R.color.panel_bg));
        }

        // Runs after super.onCreate, so viewSwitcher must already show a page built by
        // createContentView.
        this.refreshViews();
        this.scrollToComment = this.getIntent().getBooleanExtra("scroll_to_comment", false);
        // Applies the saved font level to the first page at startup.
        this.onFontSizeChanged();
        Analytics.trackEvent(this, "PageJokeActivity");
    }
}
