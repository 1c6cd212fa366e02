/*
 * Shows one news article at a time, with a toolbar of like, comment, dislike, share and more
 * actions, and swipe gestures that move to the next article or leave. onCreate takes the article
 * id and its context from saved state, a browser VIEW intent or intent extras. It takes over a
 * shared data source, flattens that source into newsItems for swiping, and leaves building and
 * filling the article view to the subclass hooks loadNews and loadContentData. Toolbar actions
 * open sub-activities under request codes 109, 111, 113, 201 and 203, and onActivityResult routes
 * their answers back into the like, dislike, font and night-mode handling. Reading time is added
 * up between onResume and the next pause, swipe or back press, and is logged with the article it
 * belongs to.
 */
package com.wellatro.photo.ui.content;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.photo.HipuApplication;
import com.wellatro.photo.R;
import com.wellatro.photo.ui.HipuBaseActivity;
import com.wellatro.photo.ui.guide.CommentLoginActivity;
import com.wellatro.photo.ui.share.ShareAppActivity;
import com.wellatro.photo.ui.sidebar.SidebarHomeActivity;
import com.wellatro.photo.ui.widgets.NewsListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.AppLogger;
import unnamed.BaseRequest;
import unnamed.ContentDataListener;
import unnamed.ContentHandler;
import unnamed.FavoriteShareListener;
import unnamed.FontSizeReceiver;
import unnamed.LoginTipClickListener;
import unnamed.LoginTipTimeout;
import unnamed.PopupDismissListener;
import unnamed.QuestionCloseListener;
import unnamed.QuestionOkListener;
import unnamed.QuestionTimeoutRunnable;
import unnamed.SwipeTipClickListener;
import unnamed.TabSelectListener;
import unnamed.ThemeUtil;
import unnamed.ShareType;
import unnamed.SinaWeiboUtil;
import unnamed.ActionDialogBuilder;
import unnamed.QuestionFormatter;
import unnamed.ToastUtil;
import unnamed.ConfigManager;
import unnamed.LikeRequest;
import unnamed.ShareRequest;
import unnamed.ToolbarClickListener;
import unnamed.UrlUtil;
import unnamed.DislikeRequest;
import unnamed.NewsFetcher;
import unnamed.PrefetchRequest;
import unnamed.QuestionInfo;
import unnamed.UserInfo;
import unnamed.NewsCache;
import unnamed.NewsStore;
import unnamed.Analytics;
import unnamed.ChannelUtil;
import unnamed.SessionTracker;
import unnamed.DataListener;
import unnamed.SwipeListener;
import unnamed.DataSource;
import unnamed.DataSourceCallback;
import unnamed.AppSettings;
import unnamed.ListItem;
import unnamed.NewsItem;
import unnamed.PrefsUtil;
import unnamed.TencentWeiboUtil;
import unnamed.ToolbarItem;
import unnamed.ViewFactory;

/**
 * Subclasses supply the article view, the loading of an article, the reaction to font changes and
 * both toolbar item sets. The two interfaces bring swipe gestures from the view switcher and
 * change notices from the shared data source into this class.
 */
public abstract class BaseContentActivity extends HipuBaseActivity implements
        SwipeListener, DataSourceCallback {
    /**
     * Id of the article on screen. It is replaced when swiping forward or when a new intent
     * arrives, and it is saved across recreation.
     */
    public String docId;

    public String channelId;
    protected String keywords;
    protected String sourceName;
    /**
     * Filled only on the intent-extras path of onCreate: sourceType 1 and 4 map to fixed channel
     * strings, and every other source copies channelId.
     */
    protected String sourceChannel;
    public NewsItem news;

    /**
     * onResume sends message 1000 to this handler 100 ms after a night-mode change is detected.
     */
    Handler handler = new ContentHandler(this);

    /**
     * Position of the current article within newsItems. findNextNews moves it forward, and
     * onBackPressed hands it to AppSettings.returnIndex for the calling list.
     */
    protected int newsIndex = 0;
    /**
     * Tells how the article was opened, and -1 means unknown. 10 runs the push path
     * (handlePushNews and "push" analytics), 11 is set for browser VIEW intents, and 10 and 11
     * both change back navigation. 6 and 10 skip the list bookkeeping after a dislike.
     */
    protected int sourceType = -1;

    public SwipableViewSwitcher viewSwitcher = null;
    /**
     * Data source handed over by the opening list. It stays null for push, browser and restored
     * opens, and then no more items are ever loaded.
     */
    protected DataSource newsLoader = null;
    /**
     * Flat rows built from the data source's news list. Some rows are not news and are skipped by
     * findNextNews.
     */
    protected ArrayList newsItems = new ArrayList();
    protected boolean hasMoreNews = false;

    public boolean nightMode = false;
    protected boolean refineView = false;
    /**
     * Starts true and is set true again each time a swipe moves to another article.
     */
    protected boolean needsRefresh = true;
    /**
     * Notification id from the "notifyId" extra, where -1 means no notification; handlePushNews
     * cancels it.
     */
    private int notifyId = -1;
    private TextView commentCountView = null;
    private ImageView likeIcon = null;

    private Bundle params = null;

    /**
     * Overwritten in onCreate from the application flag. While it is false, showSwipeBackTip shows
     * its overlay once and then sets it.
     */
    private boolean swipeTipShown = true;
    /**
     * Milliseconds read so far for the current article. It grows by now minus lastResumeTime on
     * pause, swipe forward and back, and is reset after each swipe log.
     */
    private long totalReadTime = 0;
    private long lastResumeTime = 0;
    private boolean hasStickyDateHeader = false;

    private PopupWindow tipPopup;
    private PopupWindow loginTipPopup;
    private ViewGroup toolbarContainer;
    /**
     * Used only when tabs go into the system action bar. toolbarItems feeds the inflated toolbar
     * instead.
     */
    public ToolbarItem[] tabs = ToolbarItem.DEFAULT_ITEMS;
    private ToolbarItem[] toolbarItems = ToolbarItem.DEFAULT_ITEMS;

    public abstract View createContentView(LayoutInflater layoutInflater,
                                           ViewGroup parent);

    private View maskView = null;

    /**
     * Passed to like requests and to the news fetcher so their results come back to this activity.
     */
    private DataListener requestListener = new ContentDataListener(this);
    /**
     * Only the likeIcon field is updated; the view argument is only checked for null. It does
     * nothing in action-bar mode, and it picks the day or night drawable from the application's
     * night flag rather than this activity's field.
     */
    private void setLikeIcon(ImageView view, boolean isLike) {
        if (view != null && !useActionBar && likeIcon != null) {
            if (isLike) {
                if (HipuApplication.getInstance().nightMode)
                    likeIcon.setImageResource(R.drawable.selector_news_like_nt);
                else
                    likeIcon.setImageResource(R.drawable.selector_news_like);
            } else {
                if (HipuApplication.getInstance().nightMode)
                    likeIcon.setImageResource(R.drawable.selector_news_unlike_nt);
                else
                    likeIcon.setImageResource(R.drawable.selector_news_unlike);
            }
        }
    }



    /**
     * Acts only when both the request status and the server result report success. The server's
     * like count goes into the shown article when the doc ids match, and otherwise into the data
     * source's copy of that article. A pending question is then shown if the activity is not
     * finishing.
     */
    public void onLikeResult(BaseRequest request) {
        LikeRequest likeReq = (LikeRequest) request;
        String docid = likeReq.getDocId();
        if (likeReq.getStatus().isSuccess() && likeReq.getResult().isSuccess()) {
            if (news != null && TextUtils.equals(news.docId, docid)) {
                news.likeCount = likeReq.getLikeCount();
            } else if (newsLoader != null) {
                newsLoader.updateLikeCount(docid, likeReq.getLikeCount(), true);
            }

            if (AppSettings.getInstance().pendingQuestion != null && !isFinishing())
                showQuestionPopup();
        }
    }

    /**
     * A successful dislike clears the liked flag, but only on the article currently shown.
     */
    public void onDislikeResult(BaseRequest request) {
        DislikeRequest dislikeReq = (DislikeRequest) request;
        String docid = dislikeReq.getDocId();
        if (dislikeReq.getStatus().isSuccess() && dislikeReq.getResult().isSuccess()) {
            if (news != null && TextUtils.equals(news.docId, docid)) {
                news.liked = false;
            }
        }
    }

    /**
     * Order matters: the subclass fills the content first, then the comment count and like icon
     * are refreshed from news.
     */
    private void refreshViews() {
        loadContentData();
        updateCountsAndLike();
    }

    private boolean useActionBar = false;

    /**
     * When the layout pieces or the action bar are missing, it returns and changes nothing.
     * Otherwise it hides the inline toolbar frame, drops the content padding and adds one tab per
     * entry of tabs.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setupActionBarTabs() {
        View container = findViewById(R.id.toolbar_container_frame);
        View content = findViewById(R.id.content_container);
        if (container == null || content == null)
            return;

        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            AppLogger.log("BaseContentActivity", "Smartbar not found.");
            return;
        }

        container.setVisibility(View.GONE);
        content.setPadding(0, 0, 0, 0);

        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowHomeEnabled(false);

        android.app.ActionBar.TabListener listener = new TabSelectListener(
                BaseContentActivity.this);
        for (ToolbarItem tab : tabs) {
            // A tabIconId of -1 means "no tab-specific icon", so the toolbar icon is used: an item
            // with tabIconId -1 and iconId X shows X.
            int iconRes = tab.tabIconId == -1 ? tab.iconId : tab.tabIconId;
            bar.addTab(bar.newTab().setIcon(iconRes).setTabListener(listener));
        }
        bar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
        ThemeUtil.applySmartBarTabs(bar, true);

    }

    protected abstract void loadNews(boolean fromPush);

    /**
     * Handles an article opened from a notification. It clears the notification and fires a
     * prefetch request and view logs. It then shows the article either from a prefetched copy or
     * from a placeholder while the full article is fetched.
     */
    private void handlePushNews() {
        AppLogger.log("BaseContentActivity", "handlePushNews");
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (notifyId != -1) {
            AppLogger.log("BaseContentActivity", "clear push notification");
            // If this id is the one recorded last time, every notification of the app is cleared;
            // in either case the id is recorded and its own notification cancelled.
            if (HipuApplication.getInstance().lastNotifyId == notifyId) {
                notificationManager.cancelAll();
            }
            HipuApplication.getInstance().lastNotifyId = notifyId;
            notificationManager.cancel(notifyId);
        }
        news = NewsStore.getNews(this.docId);
        boolean isPrefetched = false;
        if (news != null) {
            AppLogger.log("BaseContentActivity", "push news read news content");
            // A prefetched copy is looked up only when a stored article exists, and its content is
            // copied into that stored article.
            NewsItem n = NewsStore.getPrefetchedNews(docId);
            if (n != null) {
                news.content = n.content;
                isPrefetched = true;
            }
        }
        PrefetchRequest prefetchReq = new PrefetchRequest(null);
        prefetchReq.execute();
        Analytics.logNewsRead(this, this.docId, "news", "baseContentView");
        ShareRequest shareReq = new ShareRequest(null);
        shareReq.logView(this.docId, null, "newsContentView");
        shareReq.execute();
        if (isPrefetched) {
            AppLogger.log("BaseContentActivity", "going to call set news data");
            // The prefetched copy is removed only after loadNews has used it.
            loadNews(true);
            NewsStore.removePrefetchedNews(docId);
        } else {
            // The placeholder carries only docId and exists only while loadNews(true) runs. news
            // is then reset to null, so actions that need news (like, comment list) do nothing
            // until the fetcher delivers the article.
            news = new NewsItem();
            news.docId = docId;
            AppLogger.log("BaseContentActivity", "push news not prefetched");
            loadNews(true);
            AppLogger.log("BaseContentActivity", "going to prefetch push news");
            news = null;
            NewsFetcher newsFetcher = new NewsFetcher(requestListener);
            newsFetcher.setDocIds(new String[] { this.docId }, true, true);
            registerTask(newsFetcher);
            newsFetcher.execute();
        }
    }

    /**
     * Replaces any open login banner with a 40 dp tall banner dropped below the toolbar, pulled up
     * by 14 dp. At density 2 that is 80 px high with a -28 px offset. LoginTipTimeout is posted to
     * run after 3 s.
     */
    private void showLoginTips() {
        dismissLoginTipsPopup();

        Analytics.logEvent("ShowLoginTips");
        float density = HipuApplication.getInstance().getDisplayMetrics().density;

        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
        textView.setBackgroundResource(R.drawable.notice);
        textView.setText(getText(R.string.tip_favorite_login));
        textView.setTextColor(getResources().getColor(R.color.text_white));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new LoginTipClickListener(this));
        loginTipPopup = new PopupWindow(textView, getWindow().getDecorView()
                .getWidth(), (int) (40 * density));
        loginTipPopup.setOutsideTouchable(true);
        loginTipPopup.showAsDropDown(toolbarContainer, 0,
                (int) (-14 * density));
        new Handler().postDelayed(new LoginTipTimeout(this), 3000);
    }

    public void dismissLoginTipsPopup() {
        if (loginTipPopup != null) {
            loginTipPopup.dismiss();
            loginTipPopup = null;
        }
    }

    /**
     * One-shot dialog asking whether liked articles should be shared; FavoriteShareListener
     * handles the buttons.
     */
    private void showFavoriteShareDialog() {
        Analytics.logEvent("favorite_share_dialog_popup");
        new ActionDialogBuilder()
                .setMessage(getString(R.string.tip_favorite_share))
                .setCancelText(getString(R.string.tip_favorite_share_cancel))
                .setConfirmText(getString(R.string.tip_favorite_share_confirm))
                .setListener(new FavoriteShareListener(this)).create(this).show();
    }

    /**
     * Tries both platforms in turn, and a share is logged only for a platform whose share call
     * returned true. news must be non-null here.
     */
    public void shareFavoriteToWeibo() {
        if (SinaWeiboUtil.share(buildShareMessage(0), 
        		UrlUtil.getNewsUrl(news.docId), null)) {
            Analytics.logShare(this, news.docId,
                    channelId, null, ShareType.WEIBO.platform, news.impressionId);
        }
        if (TencentWeiboUtil.share(buildShareMessage(2), UrlUtil
                .getNewsUrl(this.news.docId), null)) {
            Analytics.logShare(this, this.news.docId,
                    this.channelId, null, ShareType.TENCENT_WEIBO.platform, this.news.impressionId);
        }
    }

    /**
     * 0 selects the Sina package name and any other value selects Tencent. The formatted message
     * combines the title with a share URL built for that package.
     */
    protected String buildShareMessage(int shareType) {
        String originUrl = null;
        if (shareType == 0) {
            originUrl = UrlUtil.buildShareUrl(news.docId,
                    "com.sina.weibo", "weibo");
        } else {
            originUrl = UrlUtil.buildShareUrl(news.docId,
                    "com.tencent.weibo", "weibo");
        }
        return getString(R.string.share_favorite_message, news.title, originUrl);
    }

    /**
     * Only a full change rebuilds the rows, and partial changes are ignored. newsIndex is not
     * adjusted, so it keeps pointing at the same position in the rebuilt list.
     */
    @Override
    public void onDataChanged(int changeType, boolean changedAll,
                  int changedIndex) {
        if (changedAll)
            newsItems = NewsListView.buildListItems(newsLoader.getNewsList(),
                    hasStickyDateHeader, false);
    }

    /**
     * Null or empty URLs are ignored. As with the other launches here, a fresh UUID is registered
     * with the application and passed as the "uuid" extra.
     */
    public void openSourceLinkage(String url) {
        Log.v("BaseContentActivity", "show source linkage:" + url);
        if (TextUtils.isEmpty(url))
            return;
        Intent baseIntent = new Intent(this, HipuWebViewActivity.class);
        baseIntent.putExtra("url", url);
        String encryptKey = UUID.randomUUID().toString();
        HipuApplication.getInstance().registerUuid(encryptKey);
        baseIntent.putExtra("uuid", encryptKey);
        startActivity(baseIntent);
    }

    protected abstract void loadContentData();

    /**
     * The offline toast does not stop the flow: the request is still queued, the doc is marked
     * disliked, the event is logged and the screen closes.
     */
    public void onDislikeOptionSelected(int option) {
        if (!HipuApplication.getInstance().isNetworkAvailable()) {
            Toast.makeText(BaseContentActivity.this,
                    R.string.network_error, Toast.LENGTH_SHORT)
                    .show();
        }
        DislikeRequest req = new DislikeRequest(null);
        req.setParams(docId, channelId,
                sourceType, option, true, null);
        registerTask(req);
        req.execute();
        AppSettings.getInstance().markDisliked(docId);
        Analytics.logDislike(this, docId,
                channelId, "baseContentView",
                option, news != null ? news.impressionId : null);
        // Push (10) and source 6 opens just close. Other opens record the index and doc id for the
        // list screen and drop the article from the liked cache, which reads news.contentType, so
        // news must be set on that path.
        if (sourceType == 10 || sourceType == 6) {
            onBackPressed();
        } else {
            AppSettings.getInstance().dislikedIndex = newsIndex;
            HipuApplication.getInstance().dislikedDocId = docId;
            NewsCache.removeLiked(docId, news.contentType);
            onBackPressed();
        }
    }

    /**
     * Called after each swipe to a new article, once the views are refreshed and before the view
     * is reported.
     */
    protected abstract void onNewsShown();

    /**
     * Zero or negative counts hide the view, but its text is still set. Unlike
     * updateCountsAndLike, large counts are not shortened.
     */
    public void setCommentCount(int countNum) {
        if (commentCountView != null) {
            if (countNum > 0) {
                commentCountView.setVisibility(View.VISIBLE);
            } else {
                commentCountView.setVisibility(View.GONE);
            }
            commentCountView.setText(String.valueOf(countNum));
        }
    }

    @Override
    public void onSwipeBack() {
        if (HipuApplication.getInstance().swipeEnabled)
            onBackPressed();
    }

    /**
     * tipView is removed from windowManager when the like action runs and in onDestroy.
     * windowManager is obtained in showSwipeBackTip.
     */
    View tipView = null;
    public WindowManager windowManager = null;
    public View swipeTipView = null;

    /**
     * The read time of the outgoing article is logged before docId and news switch, so the log
     * carries the old id and impression. Only then is the next view shown and refreshed, more rows
     * loaded if needed, and the new article reported.
     */
    @Override
    public void onSwipeNext() {
        if (HipuApplication.getInstance().swipeEnabled) {
            AppLogger.debug("BaseContentActivity", "current index:" + newsIndex);
            NewsItem n = findNextNews();
            if (n == null) {
                Toast.makeText(BaseContentActivity.this,
                        R.string.last_page_notice, Toast.LENGTH_SHORT)
                        .show();
            } else {
                long currentTime = System.currentTimeMillis();
                ShareRequest shareReq = new ShareRequest(null);
                // Example: resumed at 1,000 ms with 500 ms already stored, swiping at 4,000 ms
                // logs 3,500 ms. The clock then restarts at 4,000 with a zero total.
                totalReadTime += (currentTime - lastResumeTime);
                shareReq.logReadTime(docId, this.channelId, "contentView",
                        news != null ? news.impressionId : null, totalReadTime);
                shareReq.execute();
                lastResumeTime = currentTime;
                totalReadTime = 0;
                this.docId = n.docId;
                needsRefresh = true;
                NewsItem lastNews = news;

                news = n;
                viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_in_right));
                viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_out_left));
                viewSwitcher.showNext();
                refreshViews();

                // Loads more when the index is within the last 10 rows and no load is running:
                // with 30 rows, index 21 (> 20) triggers it and index 20 does not.
                if (newsLoader != null && newsIndex > newsItems.size() - 10
                        && !newsLoader.isLoading()) {
                    newsLoader.loadMore();
                }

                onNewsShown();
                reportNewsView();
                SessionTracker.touch();
            }
        }
    }

    /**
     * Start as "yes" and null; showQuestionPopup sets them to "ignore" and the question id before
     * showing the popup.
     */
    public String questionAction = "yes";
    public String questionKey = null;

    PopupWindow.OnDismissListener popupDismissListener = new PopupDismissListener(this);
    /**
     * Moves newsIndex forward until it reaches a row of type 0, 2 or 14 whose data is a NewsItem,
     * recursing once per skipped row. Returns null at the end of the list or on a null row.
     * newsIndex is left at the last position examined; at the end, on the last row, so that rows
     * loaded later are the next ones.
     */
    private NewsItem findNextNews() {
        NewsItem nextNews = null;
        newsIndex += 1;
        if (newsIndex >= newsItems.size()) {
            // Example: with 5 rows at index 4, the index becomes 5, is pulled back to 4, and null
            // is returned. An empty list leaves the index at -1.
            newsIndex = newsItems.size() - 1;
            nextNews = null;
        } else {
            ListItem item = (ListItem) newsItems.get(newsIndex);
            if (item != null && (item.type == 0
                    || item.type == 2 || item.type == 14)
                    && (item.data instanceof NewsItem)) {
                nextNews = (NewsItem) item.data;
            } else if (item == null) {
                nextNews = null;
            } else {
                // Each skipped row adds one level of recursion, so a long run of non-news rows
                // nests that deep.
                nextNews = findNextNews();
            }
        }
        return nextNews;
    }

    /**
     * The dim mask is shown only in day mode. The editor gets the doc id, the article and a
     * registered UUID, and is started under request 111.
     */
    protected void openCommentEditor() {
        Analytics.logEvent(this, "addComment");
        if (!nightMode)
            maskView.setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, AddCommentActivity.class);
        intent.putExtra("docid", this.docId);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().registerUuid(uuid);
        intent.putExtra("uuid", uuid);
        intent.putExtra("news", this.news);
        startActivityForResult(intent, 111);
        overridePendingTransition(R.anim.slide_in_from_bot, 0);
    }

    /**
     * Request 109 is the share sheet, 201 the dislike dialog and 203 the more/font dialog. Any
     * other code, including 111 and 113, reaches the last branch, which acts only on 1001.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A share result named like or unlike toggles the like state as if the icon had been
        // tapped.
        if (requestCode == 109 && resultCode == RESULT_OK) {
            if (data != null) {
                String channelName = data.getStringExtra("name");
                if ((channelName != null)
                        && ((channelName.equals(ShareType.SHARE_LIKE.actionName)) 
                        		|| (channelName.equals(ShareType.SHARE_UNLIKE.actionName)))) {
                    onLikeClicked(null);
                }
            }
        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            if (data != null) {
                // A missing option gives -1 and is ignored. Option 1 gets the dislike tip toast
                // and every other positive option gets the thanks toast.
                int selectedOption = data.getIntExtra("option", -1);
                if (selectedOption > 0) {
                    onDislikeOptionSelected(selectedOption);
                    if (selectedOption == 1) {
                        ToastUtil.show(this,
                                R.string.feedback_dislike_tip);
                    } else {
                        ToastUtil.show(this,
                                R.string.feedback_thanks_tip);
                    }
                }
            }
        } else if (requestCode == 203 && resultCode == RESULT_OK) {
            if (data != null) {
                // A font-size change takes precedence; if both flags are set, only the font change
                // is handled.
                if (data.getIntExtra("fontSizeChanged", 0) == 1) {
                    onFontSizeChanged();
                } else if (data.getIntExtra("nightModeChanged", 0) == 1) {
                    // On Honeycomb and later, onResume sees the flag and posts message 1000. Older
                    // systems relaunch this same class with the identifying extras and finish the
                    // current instance.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        recreatePending = true;
                    } else {
                        Intent intent = new Intent(this,
                                getClass());
                        intent.putExtra("docid", docId);
                        intent.putExtra("index", newsIndex);
                        intent.putExtra("source_type", sourceType);
                        intent.putExtra("channelid", channelId);
                        intent.putExtra("keywords", keywords);
                        intent.putExtra("sourcename", sourceName);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } else {
            // Whatever resultCode is, a 1001 result that reports accountChanged sends a like and
            // marks the article liked locally. In either case, the Weibo share runs when the
            // "favorite_share" preference is on.
            if ((requestCode == 1001) && (news != null)) {
                boolean accountChanged = false;
                if (data != null) {
                    accountChanged = data.getBooleanExtra("accountChanged",
                            false);

                }

                if (accountChanged) {
                    LikeRequest likeReq = new LikeRequest(requestListener);
                    likeReq.setParams(docId, channelId,
                            news.contentType, sourceType,
                            true, null);
                    registerTask(likeReq);
                    likeReq.execute();
                    news.liked = true;
                    news.likeCount++;
                    setLikeIcon(likeIcon, news.liked);
                    // Keeps the like count from going below zero.
                    if (news.likeCount < 0) {
                        news.likeCount = 0;
                    }
                }
                if (PrefsUtil.getBoolean("favorite_share", false)) {
                    shareFavoriteToWeibo();
                }
            }
        }
    }

    /**
     * Subclass toolbar items are applied first, because both the action-bar tabs and the inflated
     * toolbar below read them. A null from either hook keeps the defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarItem[] items = getDefaultToolbarItems();
        if (items != null) {
            this.toolbarItems = items;
        }

        ToolbarItem[] tabItems = getMainToolbarItems();
        if (tabItems != null) {
            this.tabs = tabItems;
        }

        boolean actionBarMode = ThemeUtil.hasSmartBar();

        if (actionBarMode) {
            // Window features have to be requested before setContentView, which is why this comes
            // before the layout is chosen.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            useActionBar = true;
        } else {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        nightMode = HipuApplication.getInstance().nightMode;

        if (nightMode) {
            setContentView(R.layout.news_view_base_layout_night);
        } else {
            setContentView(R.layout.news_view_base_layout);
        }

        UserInfo user = AppSettings.getInstance().getUser();

        // A missing user or a negative user id triggers user initialisation.
        if (user == null || user.userId < 0)
            HipuApplication.initUser(this);

        SessionTracker.touch();
        // The switcher gets its view factory and sends swipe gestures to onSwipeBack and
        // onSwipeNext.
        viewSwitcher = ((SwipableViewSwitcher) findViewById(R.id.viewSwitcher));
        viewSwitcher.setFactory(new ViewFactory(this));
        viewSwitcher.setOnSwipingListener(this);

        // toolbar

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && actionBarMode) {
            // Tabs go into the action bar only on Ice Cream Sandwich and later with a smart bar;
            // otherwise each toolbar item is inflated into toolbar_container.
            setupActionBarTabs();
        } else {

            toolbarContainer = (ViewGroup) findViewById(R.id.toolbar_container);
            LayoutInflater inflater = LayoutInflater.from(this);
            // The views of the like and comment items are kept so their icon and count can be
            // updated later. If several comment items exist, the last one wins.
            for (ToolbarItem item : toolbarItems) {
                View itemView = item.createView(inflater, toolbarContainer,
                        nightMode);
                if (item == ToolbarItem.Like) {
                    likeIcon = (ImageView) itemView
                            .findViewById(R.id.actionIcon);
                } else if (item == ToolbarItem.CommentView
                        || item == ToolbarItem.Comment) {
                    commentCountView = (TextView) itemView
                            .findViewById(R.id.actionText);
                }

                itemView.setOnClickListener(new ToolbarClickListener(this,
                        item));
            }

        }

        maskView = findViewById(R.id.mask);

        swipeTipShown = HipuApplication.getInstance().swipeTipShown;
        showSwipeBackTip();

        registerFontSizeReceiver();

        // Restores the fields written by onSaveInstanceState. newsLoader and newsItems are not
        // restored, so swiping forward after recreation finds no next article.
        if (savedInstanceState != null) {
            docId = savedInstanceState.getString("docid");
            news = (NewsItem) savedInstanceState.getSerializable("news");
            newsIndex = savedInstanceState.getInt("index", 0);
            AppLogger.debug("BaseContentActivity", "initial index = " + newsIndex);
            sourceType = savedInstanceState.getInt("source_type", -1);
            channelId = savedInstanceState.getString("channelid");
            keywords = savedInstanceState.getString("keywords");
            sourceName = savedInstanceState.getString("sourcename");
            params = savedInstanceState.getBundle("params");
            hasStickyDateHeader = savedInstanceState
                    .getBoolean("has_sticky_date_header");

            refreshViews();
        } else {
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }
            String action = intent.getAction();
            // Browser links carry the doc id in the "docid" query parameter. With no data the
            // method returns and the activity stays open; with no docid it finishes.
            if ((action != null) && (action.equals(Intent.ACTION_VIEW))) {
                Uri data = intent.getData();
                if (data == null)
                    return;
                docId = data.getQueryParameter("docid");
                AppLogger.info("BaseContentActivity", "browser open app, docid = " + docId);
                if (docId == null) {
                    finish();
                    return;
                }
                swipeTipShown = true;
                sourceType = 11;
                loadNews(false);
                PrefsUtil.putBoolean("Network_Connection_Warning", true);
                Analytics.logEvent(this,
                        "open_news_from_browser");
                HipuApplication.getInstance().onOpenedExternally();
            } else {

                docId = getIntent().getStringExtra("docid");
                AppLogger.info("BaseContentActivity", "docid=" + docId);
                newsIndex = getIntent().getIntExtra("index", 0);
                AppLogger.debug("BaseContentActivity", "initial index = " + newsIndex);
                sourceType = getIntent().getIntExtra(
                        "source_type", -1);
                channelId = getIntent().getStringExtra(
                        "channelid");

                if (sourceType == 1) {
                    sourceChannel = "-999";
                } else if (sourceType == 4) {
                    sourceChannel = "-998";
                } else {
                    sourceChannel = channelId;
                }
                keywords = getIntent().getStringExtra(
                        "keywords");
                sourceName = getIntent().getStringExtra(
                        "sourcename");
                params = getIntent().getBundleExtra(
                        "params");
                refineView = getIntent().getBooleanExtra(
                        "refineView", false);
                hasStickyDateHeader = getIntent()
                        .getBooleanExtra("has_sticky_date_header",
                                false);

                // The shared source is taken and its slot cleared, so only this activity holds it.
                // The callback added here is removed in onDestroy.
                newsLoader = AppSettings.getInstance().sharedDataSource;
                AppSettings.getInstance().sharedDataSource = null;
                if (newsLoader != null) {
                    newsItems = NewsListView.buildListItems(newsLoader.getNewsList(),
                            hasStickyDateHeader, false);
                    newsLoader.addCallback(this);
                }
                AppSettings.getInstance().pendingList = null;
                notifyId = getIntent().getIntExtra("notifyId", -1);
                // Push opens load through handlePushNews, which is why the closing refreshViews
                // call is skipped for sourceType 10.
                if (sourceType == 10) {
                    Analytics.logNewsOpen(this, docId, null, null, "push",
                            null,null, null,null);

                    handlePushNews();
                    AppSettings.getInstance().pushDocId = docId;
                    HipuApplication.getInstance().onOpenedExternally();
                }
            }
        }

        if (sourceType != 10)
            refreshViews();
    }

    /**
     * Detaches the source callback, the overlay views added to the window manager, the popups and
     * the font receiver. Removal errors, for example when a view is not attached, are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (newsLoader != null) {
            newsLoader.removeCallback(this);
        }

        if (swipeTipView != null) {
            try {
                windowManager.removeView(swipeTipView);
            } catch (Exception e) {
            }

            swipeTipView = null;
        }

        if (questionPopup != null) {
            questionPopup.dismiss();
            questionPopup = null;
        }

        if (tipView != null) {
            try {
                windowManager.removeView(tipView);
            } catch (Exception e) {
            }
            tipView = null;
        }

        unregisterFontSizeReceiver();
        dismissLoginTipsPopup();
        dismissTipPopup();
    }

    public void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * For push and browser opens on Honeycomb and later, it looks through up to 100 running tasks
     * for one based in this package. A task qualifies unless its base activity name ends with
     * NewsActivity and it holds only one activity. With no such task it starts the home screen in
     * a cleared new task and finishes without logging read time; otherwise that task is brought to
     * the front and the normal back path continues.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBackPressed() {
        if ((this.sourceType == 10 || this.sourceType == 11)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am
                    .getRunningTasks(100);
            ActivityManager.RunningTaskInfo lastTask = null;
            if (tasks != null) {
                for (ActivityManager.RunningTaskInfo task : tasks) {
                    String pkgName = task.baseActivity.getPackageName();
                    String className = task.baseActivity.getClassName();
                    if ((pkgName != null) && (pkgName.equals("com.wellatro.photo"))
                            && ((!className.endsWith("NewsActivity")) 
                            || (task.numActivities > 1))) {
                        lastTask = task;
                        break;
                    }
                }
                if (lastTask == null) {
                    Intent intent = new Intent(this,
                            SidebarHomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    String encryptKey = UUID.randomUUID().toString();
                    HipuApplication.getInstance().registerUuid(encryptKey);
                    intent.putExtra("uuid", encryptKey);
                    startActivity(intent);
                    finish();
                    return;
                } else {
                    am.moveTaskToFront(lastTask.id, 0);
            }}
        } else {
            // Other opens give the list its return index and clear the pending list.
            AppSettings.getInstance().returnIndex = newsIndex;
            AppSettings.getInstance().pendingList = null;
        }

        // After the normal back step, the slide-out animation, the close event and the accumulated
        // read time are logged.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
        Analytics.logEvent(this, "closeNewsContentUI", "action",
                "backKey");
        ShareRequest shareReq = new ShareRequest(null);
        this.totalReadTime += System.currentTimeMillis()
                - this.lastResumeTime;
        shareReq.logReadTime(this.docId, this.channelId, "contentView",
                this.news != null ? this.news.impressionId : null, this.totalReadTime);
        shareReq.execute();
    }

    /**
     * Does nothing until news is loaded.
     */
    public void onCommentClicked(View view) {
        Intent intent = new Intent(this,
                NewsCommentsListActivity.class);
        if (news != null) {
            intent.putExtra("news", news);
            String encryptKey = UUID.randomUUID().toString();
            HipuApplication.getInstance().registerUuid(encryptKey);
            intent.putExtra("uuid", encryptKey);
            startActivity(intent);
            Analytics.logCommentsView(this, this.docId,
                    this.channelId, this.keywords);
        }
    }

    /**
     * Account type 0 is sent through CommentLoginActivity under request 113; other accounts go
     * straight to the editor.
     */
    public void onCommentWrite(View view) {
        if (AppSettings.getInstance().getUser().accountType == 0) {
            if (!nightMode)
                maskView.setVisibility(View.VISIBLE);
            startActivityForResult(
                    new Intent(this, CommentLoginActivity.class),
                    113);
            overridePendingTransition(R.anim.slide_in_from_bot, 0);
        } else {
            openCommentEditor();
        }
    }

    /**
     * Unlike the comment editor, the mask is shown here in night mode too. The chosen option comes
     * back under request 201.
     */
    public void onDislikeClicked(View view) {
        if (news != null) {
            maskView.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this,
                    DislikeOptionDialog.class);
            String encryptKey = UUID.randomUUID().toString();
            HipuApplication.getInstance().registerUuid(encryptKey);
            intent.putExtra("uuid", encryptKey);
            intent.putExtra("docId", docId);
            intent.putExtra("channelId", channelId);
            startActivityForResult(intent, 201);
            overridePendingTransition(R.anim.slide_in_from_bot, 0);
            Analytics.logEvent(this, "clickDislikeInDoc");
        }
    }

    /**
     * The like request is sent first, then the local state is toggled. Example: an article liked
     * with count 0, when tapped, becomes unliked with count -1, and that count is clamped back to
     * 0 before saving.
     */
    public void onLikeClicked(View view) {
        if (tipView != null) {
            try {
                windowManager.removeView(tipView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tipView = null;
        }

        if (news == null) {
            return;
        }

        LikeRequest likeReq = new LikeRequest(requestListener);
        likeReq.setParams(docId, channelId, news.contentType, sourceType,
                true, null);
        registerTask(likeReq);
        likeReq.execute();

        boolean showToast = true;
        if (news.liked) {
            setLikeIcon(likeIcon, false);
            Analytics.logUnlike(this, this.docId,
                    this.channelId, "baseContentView",
                    news != null ? news.impressionId : null);
            news.liked = false;
            news.likeCount--;
            NewsCache.removeLiked(docId, news.contentType);
        } else {
            Analytics.logLike(this, this.docId,
                    this.channelId, "baseContentView",
                    news != null ? news.impressionId : null);
            news.liked = true;
            news.likeCount++;
            NewsCache.addLiked(news);
            // A login tip for guests, or the share dialog, replaces the plain like toast.
            if ((AppSettings.getInstance().getUser().isGuest()) &&
                    (ConfigManager.getInstance().shouldShowTip("tip_login_when_favorite"))) {
                showLoginTips();
                showToast = false;
            }
            // The share dialog appears when the share preference was never set or neither Weibo
            // account is bound, and the config still allows the tip; the tip is then marked as
            // shown.
            if (((!PrefsUtil.contains("favorite_share"))
                    || ((!TencentWeiboUtil.isBound())
                    && (!SinaWeiboUtil.isBound())))
                    && (ConfigManager.getInstance().shouldShowTip("favorite_share"))) {
                showFavoriteShareDialog();
                ConfigManager.getInstance().markTipShown("favorite_share");
                showToast = false;
            }

            if (showToast) {
                ToastUtil.show(BaseContentActivity.this,
                        R.string.feedback_like_tip);
            }
            if (PrefsUtil.getBoolean("favorite_share", false)) {
                shareFavoriteToWeibo();
            }
        }

        setLikeIcon(likeIcon, news.liked);
        if (news.likeCount < 0) {
            news.likeCount = 0;
        }
        // The updated liked flag and count are saved for the article.
        NewsStore.saveNews(news);
    }

    /**
     * The mask is shown even when finishing, but the font options dialog starts only while the
     * activity is alive; its result arrives under request 203.
     */
    public void onMoreClicked(View view) {
        maskView.setVisibility(View.VISIBLE);
        if (!isFinishing()) {
            startActivityForResult(new Intent(this, FontOptionDialog.class), 203);

            overridePendingTransition(R.anim.slide_in_from_bot, 0);
        }
    }

    /**
     * Browser intents switch to the linked doc id. Any other intent takes the article extras,
     * drops the data source so no more items load, and runs the push handling only for sourceType
     * 10. Push analytics and pushDocId are recorded on that second branch whatever the source
     * type.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.debug("BaseContentActivity", "** news activity onNewIntent called");

        if ((intent.getAction() == Intent.ACTION_VIEW)
                && (intent.getCategories().contains(Intent.CATEGORY_BROWSABLE))) {
            AppLogger.debug("BaseContentActivity", "on NewIntent called");
            Uri data = intent.getData();
            docId = data.getQueryParameter("docid");

            if (docId == null)
                finish();
            else {
                sourceType = 11;
                loadNews(false);
                HipuApplication.getInstance().onOpenedExternally();
            }
        } else {
            AppLogger.info("BaseContentActivity", "new activity get push news");
            this.docId = intent.getStringExtra("docid");
            newsIndex = intent.getIntExtra("index", 0);
            sourceType = intent.getIntExtra("source_type", -1);
            channelId = intent.getStringExtra("channelid");
            keywords = intent.getStringExtra("keywords");
            sourceName = intent.getStringExtra("sourcename");
            notifyId = intent.getIntExtra("notifyId", -1);
            newsLoader = null;
            AppLogger.info("BaseContentActivity", "going to handlePushNews");
            if(sourceType == 10){
	            handlePushNews();
	            HipuApplication.getInstance().onOpenedExternally();
            }
            AppSettings.getInstance().pushDocId = docId;
            Analytics
                    .logNewsOpen(this, docId, null, null, "push", null, null,null,null);

        }
    }

    /**
     * Adds the time since the last resume to the read time of the current article.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.totalReadTime += System.currentTimeMillis()
                - this.lastResumeTime;
    }

    /**
     * Set by a night-mode change reported under request 203 on Honeycomb and later; onResume reads
     * it.
     */
    private boolean recreatePending = false;

    /**
     * Clears the mask left by any dialog and restarts the read-time clock. When the application's
     * night mode differs from this activity's, or a recreate is pending, the flag is flipped and
     * message 1000 is posted after 100 ms.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onResume() {
        super.onResume();
        maskView.setVisibility(View.GONE);
        this.lastResumeTime = System.currentTimeMillis();
        if (((HipuApplication.getInstance().nightMode != nightMode)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))
                || (recreatePending)) {
            nightMode = (!nightMode);
            Message msg = handler.obtainMessage(1000);
            handler.sendMessageDelayed(msg, 100);
        }
        updateCountsAndLike();
    }

    /**
     * Keys mirror the restore path in onCreate; refineView and the data source are not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("docid", docId);
        outState.putString("sourcename", this.sourceName);
        outState.putString("channelid", channelId);
        outState.putString("keywords", this.keywords);
        outState.putInt("source_type", this.sourceType);
        outState.putInt("index", newsIndex);
        outState.putSerializable("news", news);
        outState.putBundle("params", this.params);
        outState.putBoolean("has_sticky_date_header", hasStickyDateHeader);
    }

    /**
     * In action-bar mode the share sheet also gets a like button with the current like state, and
     * its choice comes back as result 109 toggling the like. The share is logged before the sheet
     * opens.
     */
    public void onShareClicked(View view) {
        maskView.setVisibility(View.VISIBLE);
        Intent shareIntent = new Intent(this, ShareAppActivity.class);
        shareIntent.putExtra("newsData", news);
        shareIntent.putExtra("channelId", channelId);
        String encryptKey = UUID.randomUUID().toString();
        HipuApplication.getInstance().registerUuid(encryptKey);
        shareIntent.putExtra("uuid", encryptKey);
        if (useActionBar) {
            shareIntent.putExtra("showLikeButton", true);
            shareIntent.putExtra("isLike", this.news != null && this.news.liked);
        }
        ShareRequest shareReq = new ShareRequest(null);
        shareReq.logShare(docId, channelId, "newsContentView",
                news != null ? news.impressionId : null);
        shareReq.execute();
        startActivityForResult(shareIntent, 109);
        overridePendingTransition(R.anim.slide_in_from_bot, 0);
    }

    /**
     * Called when the more dialog reports a font-size change.
     */
    public abstract void onFontSizeChanged();

    /**
     * Returning null keeps ToolbarItem.DEFAULT_ITEMS for the inflated toolbar.
     */
    protected abstract ToolbarItem[] getDefaultToolbarItems();

    /**
     * Returning null keeps the default items for the action-bar tabs.
     */
    protected abstract ToolbarItem[] getMainToolbarItems();

    /**
     * Shows the swipe-back hint only once: the in-memory, application and preference flags are set
     * before the overlay is added, so a failed add is not retried.
     */
    private void showSwipeBackTip() {
        if (swipeTipShown) {
            return;
        }
        swipeTipShown = true;
        HipuApplication.getInstance().swipeTipShown = true;
        PrefsUtil.putBoolean("tip_swipeback", true);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP;
        params.x = 0;
        params.y = 0;

        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        // The full-screen translucent overlay does not take key focus, so the activity still
        // receives keys while it is shown.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;

        swipeTipView = LayoutInflater.from(this).inflate(
                R.layout.tip_swipeback, null);

        swipeTipView.setOnClickListener(new SwipeTipClickListener(this));

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(swipeTipView, params);
        } catch (WindowManager.BadTokenException e) {
            // On BadTokenException, swipeTipView stays set but unattached; the guarded removal in
            // onDestroy copes with that.
            return;
        }
    }

    private void reportNewsView() {
        // This local source name comes from sourceType and hides the sourceName field.
        String sourceName = ChannelUtil.getSourceName(sourceType);
        Analytics.logNewsView(this, docId,
                this.channelId, this.keywords, sourceName, null,
                this.news != null ? this.news.impressionId : null);
    }

    /**
     * Needs a loaded article. Counts above 9,999 are shown in units of ten thousand followed by a
     * suffix character: 12,345 becomes "1" plus that suffix, while 9,999 is shown in full.
     */
    private void updateCountsAndLike() {
        if (news == null)
            return;
        if (commentCountView != null) {
            if (news.commentCount > 0) {
                String countStr = String.valueOf(news.commentCount);
                if (news.commentCount > 9999) {
                    countStr = String.format("%d万", news.commentCount / 10000);
                }
                commentCountView.setText(countStr);
                commentCountView.setVisibility(View.VISIBLE);
            } else {
                commentCountView.setVisibility(View.GONE);
            }
        }

        setLikeIcon(likeIcon, news.liked);
    }

    /**
     * Created by showQuestionPopup, and set back to null on a failed show or in onDestroy.
     */
    public PopupWindow questionPopup = null;

    View questionView = null;


    /**
     * Consumes the pending question, clearing it so it is shown only once, and replaces any open
     * question popup. The popup is 103 dp high and as wide as the visible frame, for example 309
     * px high at density 3.
     */
    private void showQuestionPopup() {
        if (isFinishing()) {
            return;
        }
        if (questionPopup != null) {
            questionPopup.dismiss();
            questionPopup = null;
        }
        QuestionInfo questionInfo = AppSettings.getInstance().pendingQuestion;
        AppSettings.getInstance().pendingQuestion = null;

        int height = (int) (103 * HipuApplication.getInstance().getDisplayMetrics().density);

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        questionView = inflater.inflate(R.layout.channel_question_layout, null);

        Rect rect = new Rect();
        viewSwitcher.getWindowVisibleDisplayFrame(rect);
        questionPopup = new PopupWindow(questionView, rect.width(), height);

        questionPopup.setAnimationStyle(R.style.PopupAnimation);
        questionPopup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.question_bg));
        questionPopup.setFocusable(false);
        questionPopup.setTouchable(true);
        questionPopup.setOutsideTouchable(false);

        ((TextView) questionView.findViewById(R.id.txtQuestion))
                .setText(QuestionFormatter.format(questionInfo));
        ((ImageButton) questionView.findViewById(R.id.btnClose))
                .setOnClickListener(new QuestionCloseListener(this));
        ((Button) questionView.findViewById(R.id.btnOk))
                .setOnClickListener(new QuestionOkListener(this));
        // The question id and a default action of "ignore" are stored before showing.
        questionKey = questionInfo.id;
        questionAction = "ignore";
        questionPopup.setOnDismissListener(popupDismissListener);
        Rect rect1 = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect1);
        int top = rect1.top;
        try {
            // The y offset of the visible frame top plus 1 keeps the popup just below the status
            // bar. It closes itself after 10 s, and a BadTokenException leaves no
            // popup recorded.
            questionPopup.showAtLocation(viewSwitcher, Gravity.TOP, 0, top + 1);
            viewSwitcher.postDelayed(new QuestionTimeoutRunnable(this), 10000);
        } catch (WindowManager.BadTokenException e) {
            questionPopup = null;
        }
        Analytics.logEvent(this, "showQuestion", "newsListView");
    }

    private void dismissTipPopup() {
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    /**
     * Registered once in onCreate for the font-size broadcast action and unregistered in
     * onDestroy.
     */
    private void registerFontSizeReceiver() {
        fontSizeReceiver = new FontSizeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellatro.photo.news_activity.font_size_changed");
        registerReceiver(fontSizeReceiver, intentFilter);
    }

    private BroadcastReceiver fontSizeReceiver = null;

    /**
     * The null check makes a repeated call harmless.
     */
    private void unregisterFontSizeReceiver() {
        if (fontSizeReceiver != null) {
            unregisterReceiver(fontSizeReceiver);
            fontSizeReceiver = null;
        }
    }
}
