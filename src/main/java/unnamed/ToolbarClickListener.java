/*
 * Binds one ToolbarItem to a BaseContentActivity and, on each click, dispatches to the activity
 * handler for that item. The clicked view is passed through unchanged.
 */
package unnamed;

import android.view.View;

import com.wellatro.photo.ui.content.BaseContentActivity;

/**
 * Sends a toolbar item's click to the reader's handler for it.
 */
public class ToolbarClickListener implements View.OnClickListener {
    private final BaseContentActivity activity;
    private final ToolbarItem item;

    public ToolbarClickListener(BaseContentActivity activity, ToolbarItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Comment opens the editor (onCommentWrite), while CommentView opens the comment list
        // (onCommentClicked). Every one of the five constants has a case here. A constant without
        // a case would do nothing on click.
        switch (item) {
            case Like:
                activity.onLikeClicked(view);
                break;
            case Comment:
                activity.onCommentWrite(view);
                break;
            case CommentView:
                activity.onCommentClicked(view);
                break;
            case Share:
                activity.onShareClicked(view);
                break;
            case More:
                activity.onMoreClicked(view);
                break;
        }
    }
}
