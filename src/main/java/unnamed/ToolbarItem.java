/*
 * Enumerates the reader toolbar's buttons, each carrying drawable and string resource ids, and
 * inflates one button view per item into a container. DEFAULT_ITEMS holds all five in declaration
 * order, and the tests index the toolbar's children in that same order (0 Like to 4 More).
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.photo.R;

/**
 * A button of the reader's toolbar (or an action-bar tab): its icon, its tab icon (-1 reuses the
 * icon) and its word.
 */
public enum ToolbarItem {
    Like(R.drawable.selector_news_unlike, -1, R.string.toolbar_like),
    Comment(R.drawable.toolbar_comment, -1, R.string.toolbar_comment),
    CommentView(R.drawable.toolbar_comment_view, -1, R.string.toolbar_comment_view),
    Share(R.drawable.toolbar_share, -1, R.string.toolbar_share),
    More(R.drawable.toolbar_more, -1, R.string.toolbar_more);

    public static final ToolbarItem[] DEFAULT_ITEMS = { Like, Comment, CommentView, Share, More };

    public final int iconId;
    /**
     * Every constant here passes -1, so each falls back to its iconId wherever a tab icon is
     * resolved.
     */
    public final int tabIconId;
    public final int textId;

    ToolbarItem(int iconId, int tabIconId, int textId) {
        this.iconId = iconId;
        this.tabIconId = tabIconId;
        this.textId = textId;
    }

    /**
     * Adds this item's view (actionIcon, actionText) to the container and returns it.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, boolean nightMode) {
        // attachToRoot is false so the view takes container's layout params yet is added exactly
        // once, by the addView below.
        View view = inflater.inflate(R.layout.news_toolbar_item, container, false);
        ((ImageView) view.findViewById(R.id.actionIcon)).setImageResource(iconId);
        TextView text = (TextView) view.findViewById(R.id.actionText);
        text.setText(textId);
        // Only the word follows nightMode; the icon is not tinted, so the drawable is the same in
        // both modes.
        text.setTextColor(container.getResources().getColor(
                nightMode ? R.color.text_night : R.color.text_day));
        container.addView(view);
        return view;
    }
}
