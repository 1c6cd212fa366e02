/*
 * Shows a pull-to-refresh news list whose rows come from a DataSource picked by source type.
 * setParams must run first: on its first call it builds the adapter and listeners, then it swaps
 * in a new source from DataSourceFactory and registers this view as the source's callback. When a
 * load finishes, onLoadFinished refreshes the adapter, footer text, status listener and toasts.
 * buildListItems flattens the news into typed ListItem rows, and bindNormalItem fills plain news
 * rows. When enabled, an optional sticky date header is inflated, measured, laid out and drawn by
 * this view itself; updateStickyHeader moves it and fades it.
 */
package com.wellatro.photo.ui.widgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatro.photo.HipuApplication;
import com.wellatro.photo.R;
import com.wellatro.photo.ui.content.HipuWebViewActivity;
import com.wellatro.photo.ui.content.JokeActivity;
import com.wellatro.photo.ui.content.NewsActivity;
import com.wellatro.photo.ui.share.ShareAppActivity;
import com.wellatro.photo.ui.sidebar.SidebarHomeActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import unnamed.NewsItemClickListener;
import unnamed.SlideOutAnimationListener;
import unnamed.ScrollToPositionTask;
import unnamed.FeedbackClickListener;
import unnamed.ToggleClickListener;
import unnamed.DataSourceListener;
import unnamed.PopupDismissListener;
import unnamed.ItemActionListener;
import unnamed.ItemActionClickListener;
import unnamed.RefreshListener;
import unnamed.ScrollListener;
import unnamed.DateDividerChangeListener;
import unnamed.LikeViewHolder;
import unnamed.NewsListAdapter;
import unnamed.StatusListener;
import unnamed.NormalItemViewHolder;
import unnamed.DateDividerViewHolder;
import unnamed.AppLogger;
import unnamed.NetworkUtil;
import unnamed.DateTimeUtil;
import unnamed.LikeRequest;
import unnamed.ShareRequest;
import unnamed.AppSettings;
import unnamed.ListItem;
import unnamed.NewsItem;
import unnamed.ConfigEntry;
import unnamed.NewsGroupItem;
import unnamed.TagItem;
import unnamed.AdNews;
import unnamed.ListContent;
import unnamed.NewsExtra;
import unnamed.ExpandableNews;
import unnamed.NewsBlock;
import unnamed.ArticleGroup;
import unnamed.ExpandableGroup;
import unnamed.NewsCache;
import unnamed.ImageLoader;
import unnamed.Analytics;
import unnamed.ChannelUtil;
import unnamed.ListObserver;
import unnamed.DataListener;
import unnamed.DataSource;
import unnamed.DataSourceCallback;
import unnamed.DataSourceFactory;

public class NewsListView extends PullToRefreshListView implements DataSourceCallback {
    /**
     * Log tag for AppLogger, also returned by getLogTag.
     */
    private static final String TAG = NewsListView.class.getSimpleName();
    /**
     * The sticky date header. initDateHeader inflates it only when hasStickyDateHeader is set. It
     * is never added as a child, so onMeasure, onLayout and dispatchDraw handle it by hand.
     */
    public View headerView = null;
    /**
     * Copied from the application in initListView; picks the colors and drawables in every binder
     * and icon setter.
     */
    public boolean nightMode = false;
    /**
     * Set to true by clearObservers and onDetachedFromWindow; nothing in this class sets it back
     * to false.
     */
    public boolean destroyed = false;
    /**
     * Comes from the XML attribute in the attribute constructor and is forced to false below API
     * 11; it is also passed on to detail screens.
     */
    public boolean hasStickyDateHeader = false;
    public View emptyView = null;
    /**
     * Footer status text; every write checks it for null first, because it may never be assigned.
     */
    public TextView loadingText = null;
    /**
     * Integer.MIN_VALUE means the value is not set yet: setHeaderOffset then always applies its
     * first offset, and measureHeaderView keeps the first measured size.
     */
    int headerOffset = Integer.MIN_VALUE;
    int headerWidth = Integer.MIN_VALUE;
    int headerHeight = Integer.MIN_VALUE;
    /**
     * Holds the text the date header showed before updateDateHeader last replaced it.
     */
    String lastDateText = null;
    /**
     * Resolved in setParams from channelname, falling back to sourcename and then keywords.
     */
    String channelName = null;
    boolean showRoleTip = false;
    /**
     * The feedback panel that is open right now. hideFeedbackPanel hides it and reads its toggle
     * icon from the tag that bindNormalItem stores under R.id.btnToggle.
     */
    public View pinnedView = null;
    /**
     * setParams sets this to false for source type 15 and never sets it back to true.
     */
    public boolean refreshable = true;
    /**
     * The listener objects below take this view, so they can reach its private state through the
     * static accessors.
     */
    AdapterView.OnItemClickListener itemClickListener = new NewsItemClickListener(this);
    public View.OnClickListener feedbackClickListener = new FeedbackClickListener(this);
    public View.OnClickListener toggleClickListener = new ToggleClickListener(this);
    boolean firstLoad = true;
    /**
     * dismissPopups closes both popups and sets them to null; it runs on detach and from
     * clearObservers.
     */
    public PopupWindow sharePopup = null;
    public PopupWindow actionPopup = null;
    public String pendingUrl = null;
    View dividerView = null;
    /**
     * Defaults used until initListView reads the real display metrics. screenWidth picks the
     * smaller fonts in bindNormalItem and limits the tag text in getAlsoLikeSuffix.
     */
    float density = 1;
    int screenWidth = 480;
    public String scrollMode = "ignore";
    WindowManager windowManager = null;
    /**
     * Top in pixels of the date divider row that the previous updateStickyHeader pass found; -1
     * before the first pass.
     */
    int lastTop = -1;
    private boolean searchMode;
    private boolean favorite;
    private String channelId;
    private int lastPosition = -1;
    /**
     * While true, loadImageWithStyle shows placeholders for images that are not cached instead of
     * starting loads. setParams clears it, and setFlinging sets it.
     */
    private boolean flinging = false;
    private DateDividerChangeListener dateDividerListener = null;
    private StatusListener statusListener = null;
    /**
     * Given to each LikeRequest so that the request can report back to this list.
     */
    public DataListener dataListener = new DataSourceListener(this);
    PopupWindow.OnDismissListener dismissListener = new PopupDismissListener(this);
    private NewsListAdapter adapter;
    /**
     * initListView sets this to false.
     */
    private boolean listReady = false;
    private String keywords = null;
    private String wordId = null;
    private String sourceName = null;
    private Bundle params = null;
    private int sourceType = -1;
    View.OnClickListener itemActionListener = new ItemActionListener(this);
    public View.OnClickListener itemActionClickListener = new ItemActionClickListener(this);
    private DataSource dataSource = null;
    /**
     * The current ListItem rows. setItems replaces the list; onCommentClicked searches it, and
     * updateStickyHeader and onLoadFinished check whether it is empty.
     */
    private ArrayList items = new ArrayList();
    /**
     * Makes initListView run only once, from setParams. showLoadStatus also reads it, and it can
     * be changed through setDataLoaded.
     */
    private boolean dataLoaded = false;
    /**
     * Holds WeakReferences to ListObserver, so registering an observer does not keep it reachable.
     */
    private LinkedList observers = new LinkedList();
    private int scrollOffset = 0;
    /**
     * Row to scroll back to, computed by setFocusPosition and exposed through getFocusPosition.
     */
    private int focusPosition = -1;

    /**
     * Constructors without an AttributeSet keep hasStickyDateHeader false, so these lists never
     * get a sticky header.
     */
    public NewsListView(Context context) {
        super(context);
    }

    public NewsListView(Context context, Mode mode) {
        super(context, mode);
    }

    public NewsListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    /**
     * Only this constructor reads R.styleable.NewsListView.
     */
    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Below API 11 the attribute is ignored and the sticky header is never created. The array
        // is always recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsListView, 0, 0);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                hasStickyDateHeader = false;
            } else {
                hasStickyDateHeader = a.getBoolean(R.styleable.NewsListView_hasStickyDateHeader, false);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Static accessors and forwarders let the companion listener and adapter classes read and
     * write private state and call private methods; each setter returns the value it stored.
     */
    public static int setScrollOffset(NewsListView view, int scrollOffset) {
        view.scrollOffset = scrollOffset;
        return scrollOffset;
    }

    public static int callGetDrawableId(NewsListView view, String name) {
        return view.getDrawableId(name);
    }

    public static LikeViewHolder callCreateLikeViewHolder(NewsListView view, View convertView) {
        return view.createLikeViewHolder(convertView);
    }

    /**
     * Replaces the row list that onCommentClicked and updateStickyHeader read.
     */
    public static ArrayList setItems(NewsListView view, ArrayList items) {
        view.items = items;
        return items;
    }

    public static void callHideFeedbackPanel(NewsListView view) {
        view.hideFeedbackPanel();
    }

    public static void callBindNormalItem(NewsListView view, int index, View convertView, ListItem item, boolean isLast) {
        view.bindNormalItem(index, convertView, item, isLast);
    }

    public static void callUpdateUnlikeIcon(NewsListView view, LikeViewHolder holder) {
        view.updateUnlikeIcon(holder);
    }

    public static void callUpdateLikeIcon(NewsListView view, LikeViewHolder holder, boolean liked) {
        view.updateLikeIcon(holder, liked);
    }

    public static void callStartIntent(NewsListView view, Intent intent) {
        view.startIntent(intent);
    }

    public static void callSlideOutView(NewsListView view, View target, int position) {
        view.slideOutView(target, position);
    }

    public static void callSetFeedbackIcon(NewsListView view, ImageView imageView, boolean opened) {
        view.setFeedbackIcon(imageView, opened);
    }

    public static void callSetSmallLikeIcon(NewsListView view, TextView textView, boolean isLiked) {
        view.setSmallLikeIcon(textView, isLiked);
    }

    public static void callUpdateDateHeader(NewsListView view, String text, String dayText) {
        view.updateDateHeader(text, dayText);
    }

    public static void callOpenNewsItem(NewsListView view, ListItem li, boolean refineView) {
        view.openNewsItem(li, refineView);
    }

    public static void callOpenJokeItem(NewsListView view, ListItem li, boolean openComment, boolean refineView) {
        view.openJokeItem(li, openComment, refineView);
    }

    public static void callToggleLikeState(NewsListView view, NewsItem news) {
        view.toggleLikeState(news);
    }

    /**
     * Changes both whether setParams will still run initListView and whether showLoadStatus shows
     * its "no new" messages.
     */
    public static boolean setDataLoaded(NewsListView view, boolean loaded) {
        view.dataLoaded = loaded;
        return loaded;
    }

    public static ArrayList getItems(NewsListView view) {
        return view.items;
    }

    public static void callUpdateAdapterItem(NewsListView view, int position) {
        view.updateAdapterItem(position);
    }

    public static void callSetTitleColor(NewsListView view, TextView textView, boolean isFavorite) {
        view.setTitleColor(textView, isFavorite);
    }

    public static void callOpenWebUrl(NewsListView view, String url) {
        view.openWebUrl(url);
    }

    public static void callOnCommentClicked(NewsListView view, NewsItem news) {
        view.onCommentClicked(news);
    }

    /**
     * Switches loadImageWithStyle between placeholders for images that are not cached and real
     * loads.
     */
    public static boolean setFlinging(NewsListView view, boolean flinging) {
        view.flinging = flinging;
        return flinging;
    }

    public static StatusListener getStatusListener(NewsListView view) {
        return view.statusListener;
    }

    public static void callSetJokeLikeIcon(NewsListView view, TextView textView, boolean isLiked) {
        view.setJokeLikeIcon(textView, isLiked);
    }

    public static void callOnShareClicked(NewsListView view, NewsItem news) {
        view.onShareClicked(news);
    }

    public static DataSource getDataSource(NewsListView view) {
        return view.dataSource;
    }

    public static NewsListAdapter getNewsAdapter(NewsListView view) {
        return view.adapter;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static String getChannelId(NewsListView view) {
        return view.channelId;
    }

    public static int getSourceType(NewsListView view) {
        return view.sourceType;
    }

    /**
     * updateStickyHeader ends in setHeaderOffset, which uses headerView without a null check, so
     * this should only be reached when the sticky header exists.
     */
    public static void callUpdateStickyHeader(NewsListView view) {
        view.updateStickyHeader();
    }

    public static int getScrollOffset(NewsListView view) {
        return view.scrollOffset;
    }

    public static int getFocusPosition(NewsListView view) {
        return view.focusPosition;
    }

    public static boolean isFlinging(NewsListView view) {
        return view.flinging;
    }

    /**
     * Returns the "today" or "yesterday" string for the calendar's day. It returns an empty string
     * for any other day, for null, or when an exception is caught.
     */
    private static String getDayLabel(Calendar calendar) {
        Context context = HipuApplication.getInstance().getApplicationContext();
        String dateDivider = "";
        try {
            if (calendar != null) {
                Calendar c = Calendar.getInstance();
                // Year and day of year must both match, so the same day in another year does not
                // count as today.
                if (calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                    dateDivider = context.getString(R.string.date_today);
                } else {
                    // Stepping back one day of the year also rolls the year. On the first day of a
                    // year, c moves to the last day of the previous year, so that day still
                    // matches "yesterday".
                    c.add(Calendar.DAY_OF_YEAR, -1);
                    if (calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                        dateDivider = context.getString(R.string.date_yesterday);
                    }
                }
            }
        } catch (Exception e) {
        }
        return dateDivider;
    }

    // Flattens the news list into list rows, optionally with date divider rows.
    public static ArrayList buildListItems(LinkedList list, boolean useDateDivider, boolean isEnd) {
        Context context = HipuApplication.getInstance().getApplicationContext();
        ArrayList listItems = new ArrayList();
        if (list != null) {
            // index counts source NewsItems and becomes each row's source position; itemIndex
            // counts rows emitted. With dividers, itemIndex starts at 1, keeping 0 for the header
            // row that is put in front after the loop.
            int index = 0;
            int itemIndex = 0;
            if (useDateDivider) {
                itemIndex = 0 + 1;
            }
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            // The first date's label goes into dateHeader. Later divider rows are emitted only
            // while hasToday holds, which needs that first label to be "today". The first later
            // date with no label still gets its divider and then stops all further dividers, so
            // dates after that share one divider.
            boolean hasToday = true;
            ListItem dateHeader = null;
            String date = "";
            String datePart = "";
            String lastDate = null;
            Iterator it = list.iterator();
            boolean articleGroupAdded = false;
            while (it.hasNext()) {
                NewsItem item = (NewsItem) it.next();
                ListItem li;
                // A publishTime holding a date, a space and a time keeps only the part before the
                // space; the label logic runs only when that date differs from the last one that
                // parsed.
                if (useDateDivider && item.publishTime != null) {
                    String newsDate = item.publishTime;
                    int index1 = newsDate.indexOf(" ");
                    if (index1 != -1) {
                        newsDate = newsDate.substring(0, index1);
                    }
                    boolean needsLabel = false;
                    if (lastDate == null) {
                        needsLabel = true;
                    } else {
                        if (!lastDate.equals(newsDate)) {
                            needsLabel = true;
                        }
                    }
                    if (needsLabel) {
                        // A date that fails to parse becomes an empty string, so datePart, date
                        // and lastDate keep their previous values, and the next item tries again
                        // to get a label.
                        try {
                            cal.setTime(sdf1.parse(newsDate));
                        } catch (Exception e) {
                            newsDate = "";
                        }

                        if (!"".equals(newsDate)) {
                            // datePart is the date with its dashes turned into dots, followed by
                            // the weekday from DateTimeUtil; date is the today or yesterday word,
                            // or empty.
                            datePart = newsDate.replace('-', '.') + " " + DateTimeUtil.getWeekday(cal);
                            date = getDayLabel(cal);
                            lastDate = newsDate;
                        }
                        // The first label is kept aside as the header rather than added now; it
                        // takes no itemIndex here and gets listIndex 0 when it is inserted at the
                        // end.
                        if (dateHeader == null) {
                            dateHeader = new ListItem(9, date, null, -1);
                            dateHeader.dateText = datePart;
                            dateHeader.dayText = date;
                            if (!context.getString(R.string.date_today).equals(date)) {
                                hasToday = false;
                            }
                        } else if (hasToday) {
                            if ("".equals(date)) {
                                hasToday = false;
                            }
                            li = new ListItem(9, date, null, -1);
                            li.dateText = datePart;
                            li.dayText = date;
                            li.listIndex = itemIndex;
                            itemIndex += 1;
                            listItems.add(li);
                        }
                    }
                }

                // contentType 0 is a plain news item. In multi-image mode, display type 2 becomes
                // 3 when there are at least three image URLs and 1 otherwise. Display type 10
                // makes row type 14; every other plain item makes row type 0.
                if (item.contentType == 0) {
                    if (item.displayType == 2 && HipuApplication.getInstance().isMultiImageMode()) {
                        if (item.imageUrls != null && item.imageUrls.size() >= 3) {
                            item.displayType = 3;
                        } else {
                            item.displayType = 1;
                        }
                    }
                    if (item.displayType == 10) {
                        li = new ListItem(14, null, item, index);
                    } else {
                        li = new ListItem(0, null, item, index);
                    }
                    li.dateText = datePart;
                    li.dayText = date;
                    li.listIndex = itemIndex;
                    itemIndex += 1;
                    listItems.add(li);
                } else if (item.contentType == 2) {
                    NewsExtra extra = item.extra;
                    if (extra instanceof ExpandableGroup) {
                        ExpandableGroup group = (ExpandableGroup) item.extra;
                        LinkedList items = group.getNewsList();
                        if (items != null) {
                            Iterator iterator = items.iterator();
                            int subIndex = 0;
                            while (iterator.hasNext()) {
                                NewsItem news = (NewsItem) iterator.next();
                                if (news.displayType > 1) {
                                    news.displayType = 1;
                                }
                                ListItem li1 = new ListItem(2, extra.name, news, extra, index, subIndex);
                                li1.listIndex = itemIndex;
                                li1.dateText = datePart;
                                li1.dayText = date;
                                listItems.add(li1);
                                subIndex += 1;
                                itemIndex += 1;
                            }
                            if (items.size() > 0 && !TextUtils.isEmpty(group.footerName)) {
                                NewsGroupItem ngi = new NewsGroupItem();
                                ngi.name = group.footerName;
                                ngi.id = group.footerId;
                                ngi.label = group.footerLabel;
                                li = new ListItem(3, ngi.label, ngi, index);
                                li.listIndex = itemIndex;
                                li.dateText = datePart;
                                li.dayText = date;
                                itemIndex += 1;
                                listItems.add(li);
                            }
                        }
                    }
                } else if (item.contentType == 1) {
                    NewsExtra extra = item.extra;
                    if (extra instanceof ExpandableNews) {
                        ExpandableNews group = (ExpandableNews) item.extra;
                        LinkedList groupItems = group.getItems();
                        if (groupItems != null) {
                            Iterator it2 = groupItems.iterator();
                            int subIndex = 0;
                            while (it2.hasNext()) {
                                NewsGroupItem ngi = (NewsGroupItem) it2.next();
                                li = new ListItem(1, extra.name, ngi, extra, index, subIndex);
                                li.dateText = datePart;
                                li.dayText = date;
                                li.listIndex = itemIndex;
                                if (!AppSettings.getInstance().getFilter().isBlocked(ngi.id)) {
                                    itemIndex += 1;
                                    listItems.add(li);
                                }
                                subIndex += 1;
                            }
                            if (groupItems.size() > 0 && group.hasMore) {
                                li = new ListItem(4, group.moreTitle, null, index);
                                li.dateText = datePart;
                                li.dayText = date;
                                li.listIndex = itemIndex;
                                itemIndex += 1;
                                listItems.add(li);
                            }
                        }
                    }
                } else if (item.contentType == 7) {
                    if (NetworkUtil.isFastNetwork()) {
                        if (item.extra instanceof AdNews) {
                            if (((AdNews) item.extra).adStyle == 5) {
                                li = new ListItem(8, "AD", item, index);
                            } else {
                                li = new ListItem(7, "AD", item, index);
                            }
                            li.dateText = datePart;
                            li.dayText = date;
                            li.listIndex = itemIndex;
                            itemIndex += 1;
                            listItems.add(li);
                        }
                    }
                } else if (item.contentType == 5) {
                    NewsExtra extra = item.extra;
                    if (extra instanceof ArticleGroup) {
                        // only the first article group is shown
                        if (articleGroupAdded) {
                            // The continue skips the shared index increment at the end of the
                            // loop, so it has to advance index here.
                            index += 1;
                            continue;
                        }
                        articleGroupAdded = true;
                        ArticleGroup group = (ArticleGroup) item.extra;
                        LinkedList articles = group.getBlocks();
                        if (articles != null) {
                            Iterator articleIterator = articles.iterator();
                            while (articleIterator.hasNext()) {
                                NewsBlock block = (NewsBlock) articleIterator.next();
                                ListItem articleItem = new ListItem(5, extra.name, block, extra, index, 0);
                                articleItem.dateText = datePart;
                                articleItem.dayText = date;
                                articleItem.listIndex = itemIndex;
                                listItems.add(articleItem);
                                itemIndex += 1;
                            }
                            if (articles.size() > 0 && !TextUtils.isEmpty(group.footerName)) {
                                NewsGroupItem ngi2 = new NewsGroupItem();
                                ngi2.name = group.footerName;
                                ngi2.id = group.footerId;
                                ngi2.label = group.footerLabel;
                                ListItem li3 = new ListItem(3, ngi2.label, ngi2, index);
                                li3.dateText = datePart;
                                li3.dayText = date;
                                li3.listIndex = itemIndex;
                                itemIndex += 1;
                                listItems.add(li3);
                            }
                        }
                    }
                } else if (item.contentType == 6) {
                    if (item.extra instanceof ListContent) {
                        LinkedList items1 = ((ListContent) item.extra).getContents();
                        if (items1 != null) {
                            li = new ListItem(6, "", items1, index);
                            li.dateText = datePart;
                            li.dayText = date;
                            li.listIndex = itemIndex;
                            itemIndex += 1;
                            listItems.add(li);
                        }
                    }
                }
                // index advances for every source item, including those that gave no rows, so a
                // row's index always points back into the input list.
                index += 1;
            }
            // Example with dividers: today, today, yesterday gives the header (listIndex 0), two
            // news rows (1, 2), a yesterday divider (3) and a news row (4). Each listIndex then
            // equals the row's position, unless the end row is added after them.
            if (useDateDivider && dateHeader != null) {
                dateHeader.listIndex = 0;
                listItems.add(0, dateHeader);
            }
            // The end marker is row type 13 and keeps its default listIndex, since only itemIndex
            // is advanced.
            if (isEnd) {
                ListItem endItem = new ListItem(13, "", null, -1);
                itemIndex += 1;
                listItems.add(endItem);
            }
        }
        return listItems;
    }

    /**
     * The like and unlike views are looked up inside R.id.feedback, so a row layout without that
     * panel fails here with a NullPointerException.
     */
    private LikeViewHolder createLikeViewHolder(View convertView) {
        LikeViewHolder viewHolder = new LikeViewHolder();
        viewHolder.feedbackPanel = convertView.findViewById(R.id.feedback);
        viewHolder.toggleIcon = (ImageView) convertView.findViewById(R.id.toggleIcon);
        viewHolder.divider = convertView.findViewById(R.id.divider);
        viewHolder.toggleButton = convertView.findViewById(R.id.btnToggle);
        viewHolder.likeText = (TextView) viewHolder.feedbackPanel.findViewById(R.id.txtLike);
        viewHolder.unlikeText = (TextView) viewHolder.feedbackPanel.findViewById(R.id.txtUnlike);
        viewHolder.likeButton = viewHolder.feedbackPanel.findViewById(R.id.btnLike);
        viewHolder.unlikeButton = viewHolder.feedbackPanel.findViewById(R.id.btnUnlike);
        return viewHolder;
    }

    /**
     * Fills a plain news row from item.data, which must be a NewsItem. The view holder is cached
     * in the tag R.id.channel_news_normal_item, so the lookups and the smaller font sizes for
     * screens narrower than 481 pixels run only once per recycled view.
     */
    private void bindNormalItem(int index, View convertView, ListItem item, boolean isLast) {
        NewsExtra extra;
        NormalItemViewHolder viewHolder = (NormalItemViewHolder) convertView.getTag(R.id.channel_news_normal_item);
        if (viewHolder == null) {
            viewHolder = new NormalItemViewHolder();
            viewHolder.topDivider = convertView.findViewById(R.id.topDivider);
            viewHolder.middleDivider = convertView.findViewById(R.id.middleDivider);
            viewHolder.headerTitle = (TextView) convertView.findViewById(R.id.headerTitle);
            viewHolder.newsImage = (ImageView) convertView.findViewById(R.id.news_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.news_title);
            viewHolder.source = (TextView) convertView.findViewById(R.id.news_source);
            viewHolder.time = (TextView) convertView.findViewById(R.id.news_time);
            viewHolder.largeImage = (ImageView) convertView.findViewById(R.id.large_news_image);
            viewHolder.likeCount = (TextView) convertView.findViewById(R.id.txtLikeCount);
            viewHolder.hotFlag = (ImageView) convertView.findViewById(R.id.hotFlag);
            viewHolder.commentCount = (TextView) convertView.findViewById(R.id.txtCommentCount);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.news_img1);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.news_img2);
            viewHolder.image3 = (ImageView) convertView.findViewById(R.id.news_img3);
            viewHolder.imageLine = convertView.findViewById(R.id.imgLine);
            viewHolder.typeTag = (ImageView) convertView.findViewById(R.id.type_tag);
            viewHolder.videoTag = (ImageView) convertView.findViewById(R.id.video_tag);
            viewHolder.imageFrame = convertView.findViewById(R.id.news_image_frame);
            viewHolder.likeHolder = createLikeViewHolder(convertView);
            if (screenWidth < 481) {
                viewHolder.title.setTextSize(16.5f);
                viewHolder.source.setTextSize(11.0f);
                viewHolder.time.setTextSize(11.0f);
                if (viewHolder.extraText != null) {
                    viewHolder.extraText.setTextSize(12.5f);
                }
                viewHolder.likeCount.setTextSize(11.0f);
                viewHolder.commentCount.setTextSize(11.0f);
            }
            convertView.setTag(R.id.channel_news_normal_item, viewHolder);
        }
        // Divider rules: when isLast is false, the top divider is hidden and the middle one shown.
        // When it is true, rows from index 2 on show the top divider. Below index 2, the sticky
        // header hides it, and without the header only index 0 hides it, so index 1 keeps whatever
        // state the recycled view had.
        if (isLast) {
            if (index < 2) {
                if (hasStickyDateHeader) {
                    viewHolder.topDivider.setVisibility(View.GONE);
                } else {
                    if (index == 0) {
                        viewHolder.topDivider.setVisibility(View.GONE);
                    }
                }
            } else {
                viewHolder.topDivider.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.topDivider.setVisibility(View.GONE);
            viewHolder.middleDivider.setVisibility(View.VISIBLE);
        }
        NewsItem newsItem = (NewsItem) item.data;
        // Display types 4 and 5 get the topics tag. Display type 20 shows the video tag only on a
        // type 0 row.
        if (newsItem.displayType == 4 || newsItem.displayType == 5) {
            viewHolder.typeTag.setVisibility(View.VISIBLE);
            viewHolder.typeTag.setImageResource(R.drawable.list_tag_topics);
        } else {
            viewHolder.typeTag.setVisibility(View.GONE);
        }
        if (newsItem.displayType == 20) {
            if (item.type == 0) {
                viewHolder.videoTag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoTag.setVisibility(View.GONE);
            }
        } else {
            viewHolder.videoTag.setVisibility(View.GONE);
        }
        int color = -1;
        boolean favorite = AppSettings.getInstance().isFavorite(newsItem.docId);
        // Group child rows (type 2) show the group name as a header only on the first child. The
        // header text color is set twice; the value that stays comes from the group's
        // highlightColor, or from R.color.extended when that is missing or does not parse.
        if (item.type == 2) {
            if (item.subIndex == 0) {
                viewHolder.topDivider.setVisibility(View.VISIBLE);
                viewHolder.headerTitle.setVisibility(View.VISIBLE);
                viewHolder.headerTitle.setText(item.title);
                extra = item.group;
                color = -1;
                if (!(extra == null || extra.textColor == null)) {
                    color = parseColorSafe(extra.textColor);
                }
                if (nightMode) {
                    color = Color.rgb(153, 153, 153);
                }
                if (color == -1) {
                    color = Color.rgb(68, 68, 68);
                }
                viewHolder.headerTitle.setTextColor(color);
                int titleColor = -1;
                if (!(extra == null || extra.highlightColor == null)) {
                    titleColor = parseColorSafe(extra.highlightColor);
                }
                if (titleColor == -1) {
                    viewHolder.headerTitle.setTextColor(getResources().getColor(R.color.extended));
                } else {
                    viewHolder.headerTitle.setTextColor(titleColor);
                }
            } else {
                viewHolder.headerTitle.setVisibility(View.GONE);
            }
            // In group rows, badge 1 shows the hot tag and badge 2 the recommend tag; any other
            // badge removes the flag with GONE.
            if (newsItem.badge == 1) {
                viewHolder.hotFlag.setImageResource(R.drawable.list_tag_hot);
                viewHolder.hotFlag.setVisibility(View.VISIBLE);
            } else {
                if (newsItem.badge == 2) {
                    viewHolder.hotFlag.setImageResource(R.drawable.list_tag_recommend);
                    viewHolder.hotFlag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.hotFlag.setVisibility(View.GONE);
                }
            }
        } else if (TextUtils.isEmpty(newsItem.relatedTags)) {
            viewHolder.headerTitle.setVisibility(View.GONE);
            if (newsItem.badge == 1) {
                viewHolder.hotFlag.setImageResource(R.drawable.list_tag_hot);
                viewHolder.hotFlag.setVisibility(View.VISIBLE);
            } else if (newsItem.badge == 2) {
                viewHolder.hotFlag.setImageResource(R.drawable.list_tag_recommend);
                boolean isLiked = false;
                if (favorite) {
                    String status = getLikeStatus(newsItem.docId);
                    if (status != null && !status.equals("-999")) {
                        isLiked = true;
                    }
                }
                if (isLiked) {
                    viewHolder.hotFlag.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.hotFlag.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.hotFlag.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.topDivider.setVisibility(View.VISIBLE);
            viewHolder.headerTitle.setVisibility(View.VISIBLE);
            viewHolder.hotFlag.setVisibility(View.INVISIBLE);
            String desc = getAlsoLikeSuffix(newsItem.relatedTags);
            viewHolder.headerTitle.setText(desc);
            viewHolder.headerTitle.setTextColor(Color.rgb(153, 153, 153));
        }
        viewHolder.title.setText(newsItem.title);
        setTitleColor(viewHolder.title, favorite);
        viewHolder.source.setText(newsItem.source);
        viewHolder.time.setText(DateTimeUtil.formatTime(newsItem.publishTime, convertView.getContext(), AppSettings.getInstance().timeBase));
        // The like count shows when it is at least 1 or the item is liked, while the comment count
        // needs more than 1, so a single comment is not shown.
        if (newsItem.likeCount >= 1 || newsItem.liked) {
            viewHolder.likeCount.setVisibility(View.VISIBLE);
            viewHolder.likeCount.setText(String.valueOf(newsItem.likeCount));
            setSmallLikeIcon(viewHolder.likeCount, newsItem.liked);
        } else {
            viewHolder.likeCount.setVisibility(View.GONE);
        }
        if (newsItem.commentCount > 1) {
            viewHolder.commentCount.setText(String.valueOf(newsItem.commentCount));
            viewHolder.commentCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.commentCount.setVisibility(View.GONE);
        }
        // Source types 9, 13 and 15 get no feedback toggle. For all other types, each bind closes
        // the panel and resets the icon, so a recycled row never shows an open panel. The tags
        // carry the like holder and row index for the toggle, the index and toggle icon for the
        // panel (read by hideFeedbackPanel), and the row holder for the like and unlike buttons.
        if (sourceType != 9 && sourceType != 13 && sourceType != 15) {
            viewHolder.likeHolder.toggleButton.setVisibility(View.VISIBLE);
            viewHolder.likeHolder.toggleButton.setOnClickListener(feedbackClickListener);
            viewHolder.likeHolder.toggleButton.setTag(R.id.feedback, viewHolder.likeHolder);
            viewHolder.likeHolder.toggleButton.setTag(R.id.btnToggle, Integer.valueOf(index));
            setFeedbackIcon(viewHolder.likeHolder.toggleIcon, true);
            viewHolder.likeHolder.feedbackPanel.setVisibility(View.GONE);
            viewHolder.likeHolder.likeButton.setOnClickListener(itemActionListener);
            viewHolder.likeHolder.unlikeButton.setOnClickListener(itemActionListener);
            viewHolder.likeHolder.feedbackPanel.setTag(Integer.valueOf(index));
            viewHolder.likeHolder.feedbackPanel.setTag(R.id.btnToggle, viewHolder.likeHolder.toggleIcon);
            viewHolder.likeHolder.likeButton.setTag(viewHolder);
            viewHolder.likeHolder.unlikeButton.setTag(viewHolder);
        } else {
            viewHolder.likeHolder.toggleButton.setClickable(false);
            viewHolder.likeHolder.toggleIcon.setVisibility(View.GONE);
            viewHolder.likeHolder.divider.setVisibility(View.GONE);
            viewHolder.likeHolder.feedbackPanel.setVisibility(View.GONE);
            // With the toggle hidden, the time text gets 15 dp of right padding instead.
            viewHolder.time.setPadding(0, 0, (int) (15.0f * density), 0);
        }
        // Images follow the display type. Type 3 loads three thumbnails only when image mode is on
        // and imageUrl plus at least three URLs exist. Types 2 and 4 load the large image only on
        // a fast network. Types 1, 5 and 20 load the small framed image in style 3. Any other type
        // clears and hides it.
        int type = newsItem.displayType;
        if (type == 3) {
            if (HipuApplication.getInstance().imageMode == 0) {
                viewHolder.imageLine.setVisibility(View.GONE);
                ImageLoader.getInstance().clear(viewHolder.image1);
                ImageLoader.getInstance().clear(viewHolder.image2);
                ImageLoader.getInstance().clear(viewHolder.image3);
            } else {
                viewHolder.imageLine.setVisibility(View.VISIBLE);
                if (newsItem.imageUrl == null || newsItem.imageUrls == null || newsItem.imageUrls.size() < 3) {
                    viewHolder.imageLine.setVisibility(View.GONE);
                    ImageLoader.getInstance().clear(viewHolder.image1);
                    ImageLoader.getInstance().clear(viewHolder.image2);
                    ImageLoader.getInstance().clear(viewHolder.image3);
                } else {
                    loadImage(viewHolder.image1, (String) newsItem.imageUrls.get(0), newsItem.docId, 3);
                    loadImage(viewHolder.image2, (String) newsItem.imageUrls.get(1), newsItem.docId, 3);
                    loadImage(viewHolder.image3, (String) newsItem.imageUrls.get(2), newsItem.docId, 3);
                }
            }
        } else if (type == 2 || type == 4) {
            if (NetworkUtil.isFastNetwork()) {
                loadImage(viewHolder.largeImage, newsItem.imageUrl, newsItem.docId, 1);
            } else {
                viewHolder.largeImage.setVisibility(View.GONE);
            }
        } else if (type == 1 || type == 5 || type == 20) {
            if (HipuApplication.getInstance().imageMode == 0) {
                viewHolder.imageFrame.setVisibility(View.GONE);
            } else {
                viewHolder.imageFrame.setVisibility(View.VISIBLE);
                loadImageWithStyle(viewHolder.newsImage, newsItem.imageUrl, newsItem.docId, type, 3);
            }
        } else {
            ImageLoader.getInstance().clear(viewHolder.newsImage);
            viewHolder.imageFrame.setVisibility(View.GONE);
        }
        // The row view's plain tag becomes the ListItem; updateStickyHeader and openDetailActivity
        // read it back from visible children.
        convertView.setTag(item);
    }

    /**
     * Needs headerView to carry the DateDividerViewHolder that initDateHeader stores under
     * R.id.dateDivider. The texts change only when the date differs, and only then is the old
     * value kept in lastDateText.
     */
    private void updateDateHeader(String text, String dayText) {
        if (text != null && headerView != null) {
            DateDividerViewHolder viewHolder = (DateDividerViewHolder) headerView.getTag(R.id.dateDivider);
            TextView textView = viewHolder.date;
            String current = (String) textView.getText();
            if (!text.equals(current)) {
                lastDateText = current;
                textView.setText(text);
                viewHolder.dateText.setText(dayText);
            }
        }
    }

    private void startIntent(Intent i) {
        launchIntent(i, R.anim.slide_in_right, R.anim.stay, -1);
    }

    private void launchIntent(Intent i, int anim1, int anim2, int requestCode) {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A requestCode of -1 means a plain start; any other value is used as the request code.
            // A non-Activity context launches nothing and only logs.
            if (requestCode != -1) {
                activity.startActivityForResult(i, requestCode);
            } else {
                activity.startActivity(i);
            }
            // The transition override runs for both kinds of start.
            activity.overridePendingTransition(anim1, anim2);
        } else {
            AppLogger.log(TAG, "Cannot launch intent");
        }
    }

    /**
     * A null view does nothing; otherwise SlideOutAnimationListener gets the row's measured height
     * and its position.
     */
    private void slideOutView(View view, int position) {
        if (view != null) {
            int height = view.getHeight();
            int width = view.getWidth();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Slides the full width to the left over 300 ms; the listener receives the original
            // height and position.
            TranslateAnimation animation = new TranslateAnimation(0.0f, (float) (-width), (float) layoutParams.height, (float) layoutParams.height);
            animation.setDuration(300);
            animation.setAnimationListener(new SlideOutAnimationListener(this, view, height, position));
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            view.startAnimation(animation);
        }
    }

    /**
     * Forwards with type -1, so the video placeholder branch of loadImageWithStyle never applies
     * to these calls; the last argument is the loader style.
     */
    private void loadImage(ImageView view, String url, String docId, int type) {
        loadImageWithStyle(view, url, docId, -1, type);
    }

    /**
     * The view's plain tag is read as the URL it shows now. A load or placeholder is needed when
     * that URL differs, or when the drawable is not a BitmapDrawable or is at most 1 pixel high.
     * Example: the same URL showing a 1-pixel-high bitmap is still loaded again. A matching real
     * bitmap is left as it is.
     */
    private void loadImageWithStyle(ImageView view, String url, String docId, int type, int style) {
        if (url != null) {
            view.setVisibility(View.VISIBLE);
            String currentURL = (String) view.getTag();
            boolean hasNewImage;
            if (currentURL == null || !currentURL.equals(url) || !(view.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) view.getDrawable()).getIntrinsicHeight() <= 1) {
                hasNewImage = true;
            } else {
                hasNewImage = false;
            }
            if (hasNewImage) {
                // While flinging is set, an uncached URL gets only a placeholder, picked by
                // style, night mode and video type. Otherwise the loader runs.
                if (flinging && !ImageLoader.getInstance().isCached(url, style)) {
                    if (!nightMode) {
                        if (style == 1) {
                            view.setImageResource(R.drawable.list_placeholder_big);
                        } else if (type == 20) {
                            view.setImageResource(R.drawable.list_video_empty);
                        } else {
                            view.setImageResource(R.drawable.list_placeholder_small);
                        }
                    } else if (style == 1) {
                        view.setImageResource(R.drawable.list_placeholder_big_nt);
                    } else if (type == 20) {
                        view.setImageResource(R.drawable.list_video_empty);
                    } else {
                        view.setImageResource(R.drawable.list_placeholder_small_nt);
                    }
                } else {
                    ImageLoader.getInstance().load(view, url, style);
                }
            }
        } else if (type == 20) {
            view.setImageResource(R.drawable.list_video_empty);
        } else {
            view.setVisibility(View.GONE);
            ImageLoader.getInstance().clear(view);
        }
    }

    /**
     * true sets the icon for a closed panel: bindNormalItem and hideFeedbackPanel pass true right
     * after hiding the panel.
     */
    private void setFeedbackIcon(ImageView view, boolean opened) {
        if (opened) {
            view.setImageResource(R.drawable.list_feedback_trigger);
        } else {
            view.setImageResource(R.drawable.list_feedback_trigger_up);
        }
    }

    /**
     * Titles of docs that AppSettings reports as favorite are drawn in a dimmer grey; other titles
     * get the normal day or night color.
     */
    private void setTitleColor(TextView view, boolean isFavorite) {
        if (isFavorite) {
            if (nightMode) {
                view.setTextColor(Color.rgb(127, 127, 127));
            } else {
                view.setTextColor(Color.rgb(130, 130, 130));
            }
        } else {
            if (nightMode) {
                view.setTextColor(Color.rgb(169, 177, 190));
            } else {
                view.setTextColor(Color.rgb(68, 68, 68));
            }
        }
    }

    /**
     * Only works when the host is a SidebarHomeActivity with an overlayView; any other host is
     * ignored.
     */
    private void setSidebarVisible(boolean visible) {
        Context context = getContext();
        if (context instanceof SidebarHomeActivity) {
            SidebarHomeActivity activity = (SidebarHomeActivity) context;
            if (activity.overlayView != null) {
                if (visible) {
                    activity.overlayView.setVisibility(View.VISIBLE);
                } else {
                    activity.overlayView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The header is inflated with this view as parent but not attached, so it gets layout params
     * without becoming a child. Its layout height grows by one pixel, and its holder is stored
     * under R.id.dateDivider for updateDateHeader.
     */
    private void initDateHeader() {
        LayoutInflater li = LayoutInflater.from(getContext());
        if (nightMode) {
            headerView = li.inflate(R.layout.news_item_date_divider_night, this, false);
        } else {
            headerView = li.inflate(R.layout.news_item_date_divider, this, false);
        }
        DateDividerViewHolder vh = new DateDividerViewHolder();
        vh.date = (TextView) headerView.findViewById(R.id.date);
        vh.dateText = (TextView) headerView.findViewById(R.id.dateText);
        headerView.findViewById(R.id.middleDivider).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.topDivider).setVisibility(View.GONE);
        int height = headerView.getLayoutParams().height;
        headerView.getLayoutParams().height = height + 1;
        headerView.setTag(R.id.dateDivider, vh);
    }

    /**
     * Needs a status listener and a source type other than 13 or 15. With no new items, a hot,
     * search or general "no new news" message appears only while dataLoaded is false, and the
     * general one only when online. setParams sets dataLoaded to true, so this needs setDataLoaded
     * to clear it. With new items, the message holds the count, in its joke form when the first
     * item has display type 10. Any exception is caught and ignored.
     */
    private void showLoadStatus() {
        if (statusListener != null) {
            if (sourceType != 13) {
                if (sourceType != 15) {
                    try {
                        if (this.dataSource.getNewCount() < 1) {
                            if (!dataLoaded) {
                                if (sourceType == 4) {
                                    statusListener.showMessage(getContext().getString(R.string.hot_no_new_news));
                                } else {
                                    if (searchMode) {
                                        statusListener.showMessage(getContext().getString(R.string.search_no_new_news));
                                    } else {
                                        if (NetworkUtil.isOnline()) {
                                            statusListener.showMessage(getContext().getString(R.string.no_new_news));
                                        }
                                    }
                                }
                            }
                        } else {
                            if (this.dataSource.getNewsList().size() <= 0 || ((NewsItem) this.dataSource.getNewsList().get(0)).displayType != 10) {
                                if (sourceType == 4) {
                                    statusListener.showMessage(getContext().getString(R.string.has_new_hot_news, this.dataSource.getNewCount()));
                                } else {
                                    statusListener.showMessage(getContext().getString(R.string.has_new_news, this.dataSource.getNewCount()));
                                }
                            } else {
                                statusListener.showMessage(getContext().getString(R.string.has_new_jokes, this.dataSource.getNewCount()));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Finds the first visible date divider row (type 9). When its top is at or above the list top,
     * that divider dates the header and the offset is 0. When it is lower, the header is pushed up
     * by min(top - headerHeight, 0), or keeps its offset if top has not moved. Example:
     * headerHeight 40 and top 25 give -15; top 60 gives 0. The listener then gets the divider's
     * date.
     */
    private void updateStickyHeader() {
        ListItem topItem = null;
        int offset = 0;
        ListView listView = getRefreshableView();
        View topView = null;
        for (int i = 0; i < listView.getChildCount(); i++) {
            topView = listView.getChildAt(i);
            if (topView != null && topView.getTag() instanceof ListItem) {
                ListItem candidate = (ListItem) topView.getTag();
                if (candidate.type == 9) {
                    topItem = candidate;
                    int top = topView.getTop();
                    if (top <= 0) {
                        offset = 0;
                    } else {
                        offset = top - lastTop == 0 ? headerOffset : Math.min(top - headerHeight, 0);
                        if (dateDividerListener != null) {
                            dateDividerListener.onDateChanged(topItem.dateText);
                        }
                        topItem = null;
                    }
                    lastTop = top;
                    break;
                }
            }
        }
        // When no divider reached the top, the header takes its date from the first visible child,
        // but only when that child is a plain news row (type 0).
        if (topItem != null) {
            updateDateHeader(topItem.dateText, topItem.dayText);
        } else if (items.size() > 0 && listView.getChildCount() > 0) {
            topView = listView.getChildAt(0);
            if (topView != null && topView.getTag() instanceof ListItem) {
                topItem = (ListItem) topView.getTag();
                if (topItem.type == 0) {
                    updateDateHeader(topItem.dateText, topItem.dayText);
                }
            }
        }
        setHeaderOffset(offset);
    }

    /**
     * Called once from setParams. It fixes nightMode, density and screenWidth for the life of the
     * view, installs the adapter with a transparent selector, and creates the sticky header only
     * when it is enabled.
     */
    private void initListView() {
        nightMode = HipuApplication.getInstance().nightMode;
        listReady = false;
        ListView listView = getRefreshableView();
        DisplayMetrics metrics = HipuApplication.getInstance().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        adapter = new NewsListAdapter(this, getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        initListeners();
        if (hasStickyDateHeader) {
            initDateHeader();
        }
    }

    /**
     * Colors the pull-to-refresh label for day or night mode and installs the refresh and scroll
     * listeners.
     */
    private void initListeners() {
        if (nightMode) {
            ((TextView) getHeaderLayout().findViewById(R.id.pull_to_refresh_text)).setTextColor(Color.rgb(172, 172, 172));
        } else {
            ((TextView) getHeaderLayout().findViewById(R.id.pull_to_refresh_text)).setTextColor(Color.rgb(119, 119, 119));
        }
        setOnRefreshListener(new RefreshListener(this));
        setOnScrollListener(new ScrollListener(this));
    }

    public void addObserver(final ListObserver observer) {
        observers.add(new WeakReference(observer));
    }

    /**
     * A manual refresh jumps to the top first. A load of DataSource.DEFAULT_COUNT items from
     * offset 0 starts only when a source exists and no refresh is running, and the spinner shows
     * only when load returns true.
     */
    public void refreshData(boolean isAuto) {
        if (!isAuto) {
            ListView listView = getRefreshableView();
            listView.setSelection(0);
        }
        if (dataSource != null && !isRefreshing() && dataSource.load(0, DataSource.DEFAULT_COUNT, isAuto)) {
            setRefreshing();
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears each live observer's data listener so it no longer reports back, then marks the view
     * destroyed and closes the popups; the reference list itself stays as it is.
     */
    public void clearObservers() {
        Iterator it = observers.iterator();
        while (it.hasNext()) {
            ListObserver observer = (ListObserver) ((Reference) it.next()).get();
            if (observer != null) {
                observer.setDataListener(null);
            }
        }
        destroyed = true;
        dismissPopups();
    }

    /**
     * Matches observers by hashCode and skips references whose object has already been collected.
     */
    public void removeObserver(ListObserver observer) {
        for (int i = 0; i < observers.size(); i++) {
            Reference objRef = (Reference) observers.get(i);
            if (!(objRef.get() == null || ((ListObserver) objRef.get()).hashCode() != observer.hashCode())) {
                observers.remove(i);
            }
        }
    }

    /**
     * Can be called more than once, because each popup is set to null after it is dismissed.
     */
    public void dismissPopups() {
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }
        if (actionPopup != null) {
            actionPopup.dismiss();
            actionPopup = null;
        }
    }

    private void hideFeedbackPanel() {
        if (pinnedView != null) {
            pinnedView.setVisibility(View.GONE);
            ImageView imageView = (ImageView) pinnedView.getTag(R.id.btnToggle);
            if (imageView != null) {
                setFeedbackIcon(imageView, true);
            }
            pinnedView = null;
        }
    }

    public boolean hasStickyHeader() {
        return hasStickyDateHeader;
    }

    private void openNewsItem(ListItem li, boolean refineView) {
        openDetailActivity(NewsActivity.class, li, false, refineView);
    }

    private void openJokeItem(ListItem li, boolean openComment, boolean refineView) {
        openDetailActivity(JokeActivity.class, li, openComment, refineView);
    }

    /**
     * Starts the share screen with the news, channel and a new UUID registered with the
     * application, and logs the share first. It shows the sidebar overlay and then starts for
     * result with request code 119, sliding in from the bottom with no exit animation.
     */
    private void onShareClicked(NewsItem news) {
        Intent i = new Intent(getContext(), ShareAppActivity.class);
        i.putExtra("newsData", news);
        i.putExtra("channelId", channelId);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().registerUuid(uuid);
        i.putExtra("uuid", uuid);
        ShareRequest request = new ShareRequest(null);
        request.logShare(news.docId, channelId, "newsContentView", news.impressionId);
        request.execute();

        setSidebarVisible(true);
        launchIntent(i, R.anim.slide_in_from_bot, 0, 119);
    }

    /**
     * Searches the rows for one whose NewsItem has the same docId; the last match wins. That row
     * opens in the joke screen, scrolled to its comments. No match opens nothing.
     */
    private void onCommentClicked(NewsItem news) {
        ListItem newListItem = null;
        if (news != null) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                ListItem li = (ListItem) it.next();
                if ((li.data instanceof NewsItem) && news.docId.equals(((NewsItem) li.data).docId)) {
                    newListItem = li;
                }
            }
        }
        if (newListItem != null) {
            openJokeItem(newListItem, true, false);
        }
    }

    /**
     * Updates the item at once: unliking lowers the count with a floor of 0 and removes the item
     * from the liked cache, and liking does the opposite. Then it sends a LikeRequest, registered
     * as an observer so clearObservers can detach it, and records the like in analytics.
     */
    private void toggleLikeState(NewsItem news) {
        if (news.liked) {
            news.liked = false;
            news.likeCount--;
            if (news.likeCount < 0) {
                news.likeCount = 0;
            }
            NewsCache.removeLiked(news.docId, news.displayType);
        } else {
            news.liked = true;
            news.likeCount++;
            NewsCache.addLiked(news);
        }
        LikeRequest request = new LikeRequest(dataListener);
        addObserver(request);
        request.setParams(news.docId, channelId, news.displayType, sourceType, false, null);
        request.execute();
        Analytics.onLike(getContext(), news.docId, channelId, ChannelUtil.getSourceName(sourceType), news.impressionId);
    }

    private void updateUnlikeIcon(LikeViewHolder holder) {
        if (holder != null) {
            if (nightMode) {
                holder.unlikeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_bigunlike_nt, 0, 0, 0);
            } else {
                holder.unlikeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_bigunlike, 0, 0, 0);
            }
        }
    }

    /**
     * A null holder or missing view is absorbed by the catch. The liked icon is the same in day
     * and night mode.
     */
    private void updateLikeIcon(LikeViewHolder holder, boolean liked) {
        try {
            if (liked) {
                holder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_biglike_h, 0, 0, 0);
            } else {
                if (nightMode) {
                    holder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_biglike_nt, 0, 0, 0);
                } else {
                    holder.likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_biglike, 0, 0, 0);
                }
            }
        } catch (Exception e) {
        }
    }

    private void setSmallLikeIcon(TextView textView, boolean isLiked) {
        if (textView != null) {
            if (isLiked) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_small_h, 0, 0, 0);
            } else {
                if (nightMode) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_small_nt, 0, 0, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_small, 0, 0, 0);
                }
            }
        }
    }

    private void setJokeLikeIcon(TextView textView, boolean isLiked) {
        if (textView != null) {
            if (isLiked) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_joke_like_h, 0, 0, 0);
            } else {
                if (nightMode) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_joke_like_nt, 0, 0, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_joke_like, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Starts the web screen straight from the context, with no transition override, and logs the
     * URL as an analytics event.
     */
    private void openWebUrl(String url) {
        Intent i = new Intent(getContext(), HipuWebViewActivity.class);
        i.putExtra("url", url);
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().registerUuid(uuid);
        i.putExtra("uuid", uuid);
        getContext().startActivity(i);
        Analytics.onEvent(getContext(), "clickWorldCupLink", url);
    }

    /**
     * Does nothing for a row without a NewsItem. The current source is stored before the start, so
     * the detail screen can get it from AppSettings. The click log records the ids of visible
     * rows, and the screen opens with the slide-in transition.
     */
    private void openDetailActivity(Class cls, ListItem li, boolean openComment, boolean refineView) {
        NewsItem news = (NewsItem) li.data;
        if (news != null) {
            Intent i = new Intent(getContext(), cls);
            i.putExtra("docid", news.docId);
            i.putExtra("index", li.listIndex);
            i.putExtra("source_type", sourceType);
            i.putExtra("channelid", channelId);
            i.putExtra("keywords", keywords);
            i.putExtra("wordId", wordId);
            i.putExtra("sourcename", sourceName);
            i.putExtra("params", params);
            i.putExtra("refineView", refineView);
            i.putExtra("has_sticky_date_header", hasStickyDateHeader);
            if (openComment) {
                i.putExtra("scroll_to_comment", true);
            }
            String uuid = UUID.randomUUID().toString();
            HipuApplication.getInstance().registerUuid(uuid);
            i.putExtra("uuid", uuid);

            if (dataSource != null) {
                dataSource.getNewsList();
                // The current source is stored in AppSettings.sharedDataSource before launch.
                AppSettings.getInstance().sharedDataSource = dataSource;
            }
            try {
                ListView listView = getRefreshableView();
                int firstPos = listView.getFirstVisiblePosition();
                int lastPos = listView.getLastVisiblePosition();
                // One slot per visible position. Only rows of type 0 or 2 fill their slot, so
                // other positions stay null; sites is filled only for source type 1.
                String[] ids = new String[((lastPos - firstPos) + 1)];
                String[] sites = null;
                if (sourceType == 1) {
                    sites = new String[((lastPos - firstPos) + 1)];
                }
                // collect the ids of the visible news rows for the click log
                int position = firstPos;
                while (position <= lastPos) {
                    View v = listView.getChildAt(position - firstPos);
                    if (v != null && v.getTag() instanceof ListItem) {
                        ListItem item = (ListItem) v.getTag();
                        if (item.type == 0 || item.type == 2) {
                            NewsItem line = (NewsItem) item.data;
                            if (line != null) {
                                ids[position - firstPos] = line.docId;
                                if (sourceType == 1) {
                                    sites[position - firstPos] = line.site;
                                }
                            }
                        }
                    }
                    position++;
                }
                String site = null;
                if (news != null) {
                    site = news.site;
                }
                // The news site is used only when it is not empty and channelId starts with "-";
                // in every other case the channel id is logged as the site.
                if (TextUtils.isEmpty(site) || !channelId.startsWith("-")) {
                    site = channelId;
                }
                String newsType = ChannelUtil.getSourceName(sourceType);
                if (news.displayType == 4 || news.displayType == 5) {
                    newsType = "topic";
                }
                // If anything above throws, for example a null channelId at startsWith, the catch
                // logs a minimal click typed "newslist" instead.
                Analytics.onNewsClick(getContext(), news.docId, site, keywords, newsType, ids, sites, null, news != null ? news.impressionId : null);
            } catch (Exception e) {
                Analytics.onNewsClick(getContext(), news.docId, null, null, "newslist", null, null, null, null);
            }
            startIntent(i);
        }
    }

    /**
     * Entries are keyed by the docid's String.hashCode(), so the first entry with an equal hash
     * wins; null means no entry or no list.
     */
    private String getLikeStatus(String docid) {
        LinkedList likedItems = AppSettings.getInstance().statusList;
        if (likedItems != null) {
            int did = docid.hashCode();
            Iterator it = likedItems.iterator();
            while (it.hasNext()) {
                ConfigEntry entry = (ConfigEntry) it.next();
                if (entry.key.intValue() == did) {
                    return entry.value;
                }
            }
        }
        return null;
    }

    // Builds "@tag1 @tag2 ... <also like>" with as many tags as fit into the row width.
    private String getAlsoLikeSuffix(String text) {
        if (text == null) {
            return null;
        }
        // The width limit is the screen width minus 70 dp minus the suffix width, measured at 12.5
        // sp scaled by the system font scale, or 1.0 if that cannot be read. Example: width 720,
        // density 2 and a 60-pixel suffix give 520 pixels. Tags are added until the text reaches
        // that width; if even the first "@tag " is too wide, the bare first tag name is used. Null
        // text or no tags give null.
        String suffix = getContext().getString(R.string.also_like);
        TagItem[] tags = NewsItem.parseTags(text);
        if (tags.length < 1) {
            return null;
        }
        StringBuilder desc = new StringBuilder();
        float fontScale = 1.0f;
        try {
            fontScale = Settings.System.getFloat(getContext().getContentResolver(), Settings.System.FONT_SCALE);
        } catch (Exception e) {
        }
        Paint p = new Paint();
        p.setTextSize(((12.5f * fontScale) * density));
        Rect bounds = new Rect();
        p.getTextBounds(suffix, 0, suffix.length(), bounds);
        float maxWidth = ((float) screenWidth) - (70.0f * density) - bounds.width();
        String desc2 = tags[0].name;
        for (int i = 0; i < tags.length; i++) {
            desc.append("@");
            desc.append(tags[i].name);
            desc.append(" ");
            String test = desc.toString();
            p.getTextBounds(test, 0, test.length(), bounds);
            if (bounds.width() >= maxWidth) {
                break;
            }
            desc2 = test;
        }
        return desc2 + suffix;
    }

    /**
     * Returns 0 when there is no source or no list yet, so callers need no null checks.
     */
    public int getCurrentCount() {
        if (dataSource == null || dataSource.getNewsList() == null) {
            return 0;
        }
        return dataSource.getNewsList().size();
    }

    public LinkedList getNewsList() {
        if (dataSource != null) {
            return dataSource.getNewsList();
        }
        return null;
    }

    /**
     * Returns -1 and logs when the string is not a color that Color.parseColor accepts; callers
     * treat -1 as no color.
     */
    private int parseColorSafe(String htmlColor) {
        try {
            return Color.parseColor(htmlColor);
        } catch (Exception e) {
            AppLogger.log(TAG, "Color cannot parse:" + htmlColor);
            return -1;
        }
    }

    /**
     * Search mode turns off pull-to-refresh whatever the base class would allow.
     */
    @Override
    protected boolean isReadyForPullStart() {
        return !searchMode && super.isReadyForPullStart();
    }

    /**
     * Pairs with the detach below, so the data source is active only while the view is in a
     * window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dataSource != null) {
            dataSource.attach();
        }
    }

    /**
     * Closes the popups and marks the view destroyed before detaching the source and calling
     * super.
     */
    @Override
    public void onDetachedFromWindow() {
        dismissPopups();
        destroyed = true;
        if (dataSource != null) {
            dataSource.detach();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The header is laid out at full measured width with its top margin as the y position. Below
     * API 11, setHeaderOffset moves it through this margin; on newer APIs it uses translation.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            int mt = ((MarginLayoutParams) this.headerView.getLayoutParams()).topMargin;
            headerView.layout(0, mt, headerView.getMeasuredWidth(), headerView.getMeasuredHeight() + mt);
        }
    }

    /**
     * The header is measured after super, so getMeasuredWidth already holds this view's width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureHeaderView(headerView);
        }
    }

    /**
     * The sticky header is hidden while refreshing and while the release-to-refresh label shows,
     * and onReset shows it again.
     */
    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onReleaseToRefresh() {
        super.onReleaseToRefresh();
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    public void setDateDividerChangeListener(DateDividerChangeListener l) {
        dateDividerListener = l;
    }

    public void setIsFavorite(boolean isFavorite) {
        favorite = isFavorite;
    }

    /**
     * Prepares the list for a new source. The first call runs initListView, the old source is
     * detached and loses its callback before it is dropped, and the adapter is notified. params is
     * read without a null check below, so it must not be null. A source that the factory cannot
     * create leaves the list with no source after a log line.
     */
    public void setParams(int sourceType, Bundle params) {
        flinging = false;
        if (params != null) {
            showRoleTip = params.getBoolean("showRoleTip", false);
        }
        if (!dataLoaded) {
            dataLoaded = true;
            initListView();
        }
        // Every source type except 9 gets its own pull, release and refreshing labels.
        if (sourceType != 9) {
            ILoadingLayout loadingLayout = getLoadingLayoutProxy(true, false);
            loadingLayout.setReleaseLabel("释放后推荐新内容");
            loadingLayout.setRefreshingLabel("正在努力计算中...");
            loadingLayout.setPullLabel("下拉推荐新内容");
        }
        if (loadingText != null) {
            loadingText.setText(R.string.list_loading);
        }
        if (dataSource != null) {
            dataSource.detach();
            dataSource.setCallback(null);
        }
        dataSource = null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        this.sourceType = sourceType;
        this.params = params;
        this.channelId = params.getString("channelid");
        this.keywords = params.getString("keywords");
        this.wordId = params.getString("wordId");
        this.sourceName = params.getString("sourcename");
        this.channelName = params.getString("channelname");
        if (this.channelName == null && this.sourceName != null) {
            this.channelName = this.sourceName;
        }
        if (this.channelName == null && this.keywords != null) {
            this.channelName = this.keywords;
        }
        dataSource = DataSourceFactory.create(sourceType, params);
        if (dataSource == null) {
            AppLogger.log(TAG, "get correct data source failed. Close News ListView.");
            return;
        }
        // Registering makes this view the callback that gets onLoadFinished; the status listener's
        // loading state then follows the new source.
        dataSource.register(this, null);
        if (dataSource.isLoading()) {
            if (statusListener != null) {
                statusListener.setLoading(true);
            }
        } else {
            if (statusListener != null) {
                statusListener.setLoading(false);
            }
        }

        if (this.sourceType == 15) {
            refreshable = false;
        }
    }

    public void setSearchMode(boolean flag) {
        searchMode = flag;
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * Called by the registered source after a load. On status 0 it broadcasts that loading has
     * ended, shows a toast for errCode as a string resource (except network_error and after
     * updates), saves the cache for source type 0, and shows the load status. The spinner and
     * loading state are always cleared.
     */
    @Override
    public void onLoadFinished(int status, boolean afterUpdate, int errCode) {
        if ((dataSource.getNewsList() == null || dataSource.getNewsList().size() < 1) && loadingText != null) {
            loadingText.setText(R.string.list_loading);
        }

        if (status == 0) {
            Intent intent = new Intent("com.wellatro.photo.newslist_loading");
            intent.putExtra("loading", false);
            getContext().sendBroadcast(intent);
        }
        onRefreshComplete();

        if (statusListener != null) {
            statusListener.setLoading(false);
        }
        if (status == 0 && !afterUpdate && errCode > 0 && errCode != R.string.network_error) {
            Toast.makeText(getContext(), errCode, Toast.LENGTH_SHORT).show();
        }
        if (status == 0 && sourceType == 0) {
            dataSource.saveCache();
        }
        if (status == 0) {
            showLoadStatus();
        }
        // After an update the list is hidden while the adapter refreshes. The footer text is blank
        // for at most one item, "finished" when the source is done, and "loading" otherwise. The
        // header comes back only when there are rows.
        if (afterUpdate && adapter != null) {
            getRefreshableView().setVisibility(View.GONE);
            ListView listView = getRefreshableView();
            if (dataSource.getNewsList() == null || dataSource.getNewsList().size() <= 1) {
                if (loadingText != null) {
                    loadingText.setText("");
                }
            } else if (dataSource.isFinished()) {
                if (loadingText != null) {
                    loadingText.setText(R.string.list_load_finished);
                }
            } else if (loadingText != null) {
                loadingText.setText(R.string.list_loading);
            }
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            if (headerView != null && items.size() > 0) {
                headerView.setVisibility(View.VISIBLE);
            }
        }

        if (afterUpdate) {
            LinkedList newsList = dataSource.getNewsList();
            if (statusListener != null) {
                statusListener.setLoading(false);
                if (newsList == null || newsList.size() < 1) {
                    statusListener.setEmpty(true);
                } else {
                    statusListener.setEmpty(false);
                }
            }
        }

        // Runs last to tell the source that this load has been handled.
        dataSource.onLoadHandled();
    }

    /**
     * Measured at this view's exact width and with no height limit. Only the first measured size
     * is kept in headerWidth and headerHeight; later measures do not change them.
     */
    private void measureHeaderView(View view) {
        if (view != null) {
            measureChild(view, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (headerWidth == Integer.MIN_VALUE || headerHeight == Integer.MIN_VALUE) {
                headerWidth = headerView.getMeasuredWidth();
                headerHeight = headerView.getMeasuredHeight();
            }
        }
    }

    /**
     * Works only when the offset changes. Translation is used on API 11 and above, a top margin
     * below that. On API 14 and above, alpha is 1 + offset / height, so offset -15 with height 40
     * gives 0.625 and offset 0 is fully opaque. Only the header's rectangle is redrawn.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setHeaderOffset(int offset) {
        if (headerOffset == Integer.MIN_VALUE || headerOffset != offset) {
            headerOffset = offset;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                headerView.setTranslationY(headerOffset);
            } else {
                MarginLayoutParams params = (MarginLayoutParams) headerView.getLayoutParams();
                params.topMargin = headerOffset;
                headerView.setLayoutParams(params);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                headerView.setAlpha(1.0f + (((float) offset) / ((float) headerView.getMeasuredHeight())));
            }
            invalidate(0, 0, headerWidth, headerHeight);
        }
    }

    private void updateAdapterItem(int position) {
        adapter.updateItem(position);
    }

    /**
     * The header is drawn after the list children so it sits over the rows; when it is GONE it is
     * skipped.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null && headerView.getVisibility() != View.GONE) {
            drawChild(canvas, headerView, 0);
        }
    }

    // Looks up a drawable resource id by its file name.
    private int getDrawableId(String s) {
        try {
            if (s.endsWith(".png")) {
                s = s.toLowerCase().replace(".png", "");
            }
            return R.drawable.class.getField(s).getInt(null);
        } catch (Exception ex) {
            AppLogger.log(TAG, "Cannot get drawable name:" + s);
            return -1;
        }
    }

    /**
     * While AppSettings.returnIndex is at least 0, the position is used as given; otherwise one is
     * added. The result is clamped to 0, and a value at or past the adapter count moves back by 2
     * (count 10, position 9, no return index: 10 becomes 8). A pending doc is refreshed, the
     * return state is cleared, and a scroll is posted only when the target is at or outside the
     * visible edges.
     */
    public void setFocusPosition(int position) {
        if (AppSettings.getInstance().returnIndex >= 0) {
            this.focusPosition = position;
        } else {
            this.focusPosition = position + 1;
        }
        lastPosition = position;
        if (this.focusPosition < 0) {
            this.focusPosition = 0;
        }
        if (this.focusPosition >= adapter.getCount()) {
            this.focusPosition -= 2;
            if (this.focusPosition < 0) {
                this.focusPosition = 0;
            }
        }
        String pendingImageFlushDocid = HipuApplication.getInstance().pendingDocId;
        if (AppSettings.getInstance().returnIndex >= 0 && pendingImageFlushDocid != null) {
            dataSource.refreshItem(pendingImageFlushDocid);
            adapter.notifyDataSetChanged();
        }
        HipuApplication.getInstance().pendingDocId = null;
        AppSettings.getInstance().returnIndex = -1;
        ListView listview = getRefreshableView();
        int first = listview.getFirstVisiblePosition();
        int last = listview.getLastVisiblePosition();
        if ((this.focusPosition <= first) || (this.focusPosition >= last)) {
            listview.post(new ScrollToPositionTask(this));
        }
    }
}
