/*
 * Holds the child views of one news row, so binding it again needs no view lookups. The adapter
 * reads it from the row under R.id.channel_news_normal_item. It uses likeHolder's feedback panel
 * to attach the list's toggle listener.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a news row (row types 0 and 2), filled by NewsListView.bindNormalItem.
 */
public class NormalItemViewHolder {
    public View topDivider;
    public View middleDivider;
    public TextView headerTitle;
    public ImageView newsImage;
    public TextView title;
    public TextView source;
    public TextView time;
    public ImageView largeImage;
    public TextView likeCount;
    public ImageView hotFlag;
    public TextView commentCount;
    public ImageView image1;
    public ImageView image2;
    public ImageView image3;
    public View imageLine;
    public ImageView typeTag;
    public ImageView videoTag;
    public View imageFrame;
    public TextView extraText;
    public LikeViewHolder likeHolder;
}
