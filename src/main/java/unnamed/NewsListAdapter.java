/*
 * Turns the ListItem rows that NewsListView builds from its data source into row views.
 * notifyDataSetChanged rebuilds and stores the rows on the view before telling the list, so
 * getCount, getItem and getView always read the newest rows. Each row's view type picks a layout
 * and a bind branch: news rows are filled by NewsListView.bindNormalItem, and the other rows are
 * filled here. updateItem binds one visible row again in place, without a full refresh.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.photo.R;
import com.wellatro.photo.ui.widgets.NewsListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The rows of a NewsListView, built from its data source by NewsListView.buildListItems. Every
 * row view carries its ListItem as tag.
 */
public class NewsListAdapter extends BaseAdapter {
    // News rows whose image layout differs get their own view types, since bindNormalItem shows
    // and hides only the image views of the row's own display type.
    private static final int TYPE_THREE_IMAGES = 15;
    /**
     * View types 15 and 16 lie above every row type this adapter handles, so they never clash with
     * li.type. They also stay below the count of 17 from getViewTypeCount.
     */
    private static final int TYPE_LARGE_IMAGE = 16;

    private final NewsListView view;
    private final Context context;
    private final LayoutInflater inflater;

    public NewsListAdapter(NewsListView view, Context context) {
        this.view = view;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void notifyDataSetChanged() {
        DataSource source = NewsListView.getDataSource(view);
        // With no data source the rows become an empty list. Otherwise the sticky header flag and
        // the source's finished state are passed on to buildListItems.
        NewsListView.setItems(view, source == null ? new ArrayList()
                : NewsListView.buildListItems(source.getNewsList(), view.hasStickyHeader(), source.isFinished()));
        // Binding folds every panel.
        NewsListView.callHideFeedbackPanel(view);
        // The rows must be stored before super runs, because the list then asks getCount and
        // getView for the new rows.
        super.notifyDataSetChanged();
    }

    /**
     * Binds the row at position again if it is on screen.
     */
    public void updateItem(int position) {
        ListView list = view.getRefreshableView();
        // Child indexes count from the first visible row and include list headers. For example,
        // position 5 with 1 header and first visible position 4 gives child 2. A null child means
        // the row is off screen, and nothing is bound.
        View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        if (row != null) {
            // Passing the existing row as convertView makes getView bind it again without
            // inflating a new view.
            getView(position, row, list);
        }
    }

    @Override
    public int getCount() {
        return NewsListView.getItems(view).size();
    }

    @Override
    public Object getItem(int position) {
        return NewsListView.getItems(view).get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the place in the list and not the doc, and it
        // changes whenever the rows are rebuilt.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This count must stay above the largest value getItemViewType returns, which is 16.
        return 17;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a type 0 row whose NewsItem has displayType 3 gets view type 15, and
        // displayType 2 or 4 gives 16. Type 2 rows keep view type 2 whatever their images.
        ListItem li = (ListItem) getItem(position);
        if (li.type == 0) {
            int displayType = ((NewsItem) li.data).displayType;
            if (displayType == 3) {
                return TYPE_THREE_IMAGES;
            }
            if (displayType == 2 || displayType == 4) {
                return TYPE_LARGE_IMAGE;
            }
        }
        return li.type;
    }

    private int getLayout(int type) {
        switch (type) {
            case 14:
                return R.layout.news_item_joke;
            case 9:
                // Night mode is read only when a divider view is inflated.
                return view.nightMode ? R.layout.news_item_date_divider_night : R.layout.news_item_date_divider;
            case 5:
                return R.layout.news_item_block;
            case 6:
                return R.layout.news_item_contents;
            case 7:
                return R.layout.news_item_ad;
            case 8:
                return R.layout.news_item_ad_big;
            case 1:
            case 3:
            case 4:
            case 13:
                return R.layout.news_item_link;
            // Types 0, 2, 15 and 16 land here and use the normal news layout.
            default:
                return R.layout.news_item_normal;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem li = (ListItem) getItem(position);
        if (convertView == null) {
            // Only a new view is inflated. A recycled view already has this view type's layout,
            // because the list reuses views by view type.
            convertView = inflater.inflate(getLayout(getItemViewType(position)), parent, false);
        }
        // A row is first of its kind at position 0 or when the row before it has another type. For
        // example, with rows of types 5, 5, 1, the first block row shows its header and the second
        // hides it.
        boolean firstOfKind = position == 0 || ((ListItem) getItem(position - 1)).type != li.type;
        switch (li.type) {
            case 0:
            case 2:
                // This branch returns early, so the setTag(li) at the end of the method is not run
                // for these rows.
                NewsListView.callBindNormalItem(view, position, convertView, li, firstOfKind);
                ((NormalItemViewHolder) convertView.getTag(R.id.channel_news_normal_item)).likeHolder
                        .feedbackPanel.setOnClickListener(view.toggleClickListener);
                return convertView;
            case 14:
                bindJoke(convertView, (NewsItem) li.data);
                break;
            case 9:
                DateDividerViewHolder holder = (DateDividerViewHolder) convertView.getTag(R.id.dateDivider);
                // The holder is kept under its own key, so recycled dividers skip the view lookups
                // and the plain tag stays free for the ListItem.
                if (holder == null) {
                    holder = new DateDividerViewHolder();
                    holder.date = (TextView) convertView.findViewById(R.id.date);
                    holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                    convertView.setTag(R.id.dateDivider, holder);
                }
                holder.date.setText(li.dateText);
                holder.dateText.setText(li.dayText);
                break;
            case 5:
                NewsBlock block = (NewsBlock) li.data;
                TextView header = (TextView) convertView.findViewById(R.id.block_header);
                header.setText(li.title);
                header.setVisibility(firstOfKind ? View.VISIBLE : View.GONE);
                ((TextView) convertView.findViewById(R.id.block_title)).setText(block.title);
                loadImage((ImageView) convertView.findViewById(R.id.block_image), block.imageUrl);
                break;
            case 6:
                ViewGroup box = (ViewGroup) convertView;
                // The content box is emptied on every bind, then gets one line per NewsBlock. Each
                // line carries its url as tag for the shared click listener.
                box.removeAllViews();
                for (Iterator it = ((LinkedList) li.data).iterator(); it.hasNext(); ) {
                    NewsBlock line = (NewsBlock) it.next();
                    TextView text = (TextView) inflater.inflate(R.layout.news_item_content_line, box, false);
                    text.setText(line.title);
                    text.setTag(line.url);
                    text.setOnClickListener(view.itemActionClickListener);
                    box.addView(text);
                }
                break;
            case 7:
            case 8:
                NewsItem ad = (NewsItem) li.data;
                ((TextView) convertView.findViewById(R.id.ad_title)).setText(ad.title);
                loadImage((ImageView) convertView.findViewById(R.id.ad_image), ad.imageUrl);
                break;
            default:
                TextView groupTitle = (TextView) convertView.findViewById(R.id.link_header);
                groupTitle.setText(li.title);
                // The group header shows only on the first row of a type 1 group, where subIndex
                // is 0. Every other link-style row hides it.
                groupTitle.setVisibility(li.type == 1 && li.subIndex == 0 ? View.VISIBLE : View.GONE);
                ((TextView) convertView.findViewById(R.id.link_text)).setText(li.type == 13
                        ? context.getString(R.string.list_end)
                        : li.data instanceof NewsGroupItem ? ((NewsGroupItem) li.data).name : li.title);
                break;
        }
        // The ListItem goes in the plain tag, so click handlers can read the row's item from its
        // view.
        convertView.setTag(li);
        return convertView;
    }

    private void bindJoke(View row, NewsItem news) {
        // A joke's text comes with the list; the title stands in where it is missing.
        ((TextView) row.findViewById(R.id.joke_text)).setText(news.content != null ? news.content : news.title);
        TextView like = (TextView) row.findViewById(R.id.joke_like);
        like.setText(String.valueOf(news.likeCount));
        NewsListView.callSetJokeLikeIcon(view, like, news.liked);
        TextView comment = (TextView) row.findViewById(R.id.joke_comment);
        comment.setText(context.getString(R.string.list_joke_comment, news.commentCount));
        View share = row.findViewById(R.id.joke_share);
        // Each of the three views carries the doc as its tag, so one shared listener can tell
        // which doc was acted on.
        for (View v : new View[]{like, comment, share}) {
            v.setTag(news);
            v.setOnClickListener(view.itemActionClickListener);
        }
    }

    private void loadImage(ImageView image, String url) {
        // A null url clears the image, so a recycled row does not keep the image of the row it
        // showed before.
        if (url != null) {
            ImageLoader.getInstance().load(image, url, 3);
        } else {
            ImageLoader.getInstance().clear(image);
        }
    }
}
