/*
 * Caches the views of a row's feedback toggle and panel; FeedbackClickListener and
 * ItemActionListener read the panel and the toggle icon from here.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The feedback toggle of a news row and its panel with the like and dislike buttons.
 */
public class LikeViewHolder {
    public View feedbackPanel;
    public ImageView toggleIcon;
    public View divider;
    public View toggleButton;
    public TextView likeText;
    public TextView unlikeText;
    public View likeButton;
    public View unlikeButton;
}
