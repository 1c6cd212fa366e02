/*
 * Builds a flat list of rows that mixes String labels with Comment objects, and renders each with
 * its own layout and day or night colors. Clicks on a row's thumb-up or delete view come back to
 * this adapter, carrying the Comment stored as the view's tag. Deleting and liking change the
 * screen's lists and counts at once, without waiting for the server, then rebuild the rows.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatro.photo.R;
import com.wellatro.photo.ui.guide.CommentLoginActivity;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A comment screen's rows: the hot comments under a "hot" label, the others under a "latest" one.
 * Each row has a thumb-up action and, on the user's own comments, a delete action. The rows are
 * taken from the screen's lists on notifyDataSetChanged; the screen is reached through the
 * abstract members, which forward to its static accessors.
 */
public abstract class CommentRowsAdapter extends BaseAdapter implements View.OnClickListener {
    private final Activity activity;
    /**
     * Holds the labels and the same Comment objects as the screen's lists, not copies, so a change
     * made through a row shows in those lists.
     */
    private final ArrayList rows = new ArrayList();
    /**
     * Ids liked through this adapter, kept in memory only, so a new adapter starts with none.
     */
    private final HashSet likedIds = new HashSet();

    protected CommentRowsAdapter(Activity activity) {
        this.activity = activity;
    }

    protected abstract ArrayList comments();

    protected abstract ArrayList hotComments();

    protected abstract boolean isNight();

    protected abstract DataListener commentListener();

    protected abstract void registerTask(ListObserver task);

    /** Hands the screen the id of the comment being thumbed up. */
    protected abstract void setLikedCommentId(String id);

    /** The share dialog after a thumb up. */
    protected abstract void showSharePrompt();

    /** The Weibo share after a thumb up. */
    protected abstract void share();

    @Override
    public void notifyDataSetChanged() {
        // Example: two hot and three latest comments give seven rows, with the hot label at 0 and
        // the latest label at 3.
        rows.clear();
        // Both labels always: the screens read a count under 3 as "no comments" (its empty tip).
        rows.add(activity.getString(R.string.comment_hot_label));
        if (hotComments() != null) {
            rows.addAll(hotComments());
        }
        rows.add(activity.getString(R.string.comment_latest_label));
        if (comments() != null) {
            rows.addAll(comments());
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Label rows are type 0 and comments type 1, matching getViewTypeCount, so a recycled view
        // always has the layout its row needs.
        return rows.get(position) instanceof Comment ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        boolean night = isNight();
        Resources res = activity.getResources();
        if (!(row instanceof Comment)) {
            // A reused view here is always a label layout, because only type 0 rows reach this
            // branch.
            TextView label = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.comment_list_label, parent, false));
            label.setText((String) row);
            label.setTextColor(res.getColor(night ? R.color.comment_label_nt : R.color.comment_label));
            label.setBackgroundColor(res.getColor(night ? R.color.comment_label_bg_nt : R.color.comment_label_bg));
            return label;
        }

        Comment comment = (Comment) row;
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.comment_list_item, parent, false);
        TextView nickname = (TextView) view.findViewById(R.id.txtNickname);
        TextView time = (TextView) view.findViewById(R.id.txtTime);
        TextView text = (TextView) view.findViewById(R.id.txtComment);
        TextView likeCount = (TextView) view.findViewById(R.id.txtLikeCount);
        TextView thumbUp = (TextView) view.findViewById(R.id.btnThumbUp);
        TextView delete = (TextView) view.findViewById(R.id.btnDelete);
        nickname.setText(comment.nickname);
        time.setText(DateTimeUtil.formatTime(comment.time, activity, AppSettings.getInstance().timeBase));
        text.setText(comment.text);
        likeCount.setText(String.valueOf(comment.likeCount));
        // The tag carries the row's comment to onClick, which receives only the view.
        thumbUp.setTag(comment);
        thumbUp.setOnClickListener(this);
        delete.setTag(comment);
        delete.setOnClickListener(this);
        // Only the user's own comments show a delete action; on other rows it is hidden and takes
        // no space.
        delete.setVisibility(comment.isOwn ? View.VISIBLE : View.GONE);

        int actionColor = res.getColor(night ? R.color.comment_action_nt : R.color.comment_action);
        nickname.setTextColor(res.getColor(night ? R.color.comment_name_nt : R.color.comment_name));
        time.setTextColor(res.getColor(night ? R.color.comment_time_nt : R.color.comment_time));
        text.setTextColor(res.getColor(night ? R.color.text_night : R.color.text_day));
        likeCount.setTextColor(actionColor);
        // A liked comment shows its thumb-up in the liked color in both day and night mode.
        thumbUp.setTextColor(likedIds.contains(comment.id) ? res.getColor(R.color.comment_liked) : actionColor);
        delete.setTextColor(actionColor);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any click other than delete is taken as a thumb-up, since only these two views get this
        // listener.
        Comment comment = (Comment) view.getTag();
        if (view.getId() == R.id.btnDelete) {
            deleteComment(comment);
        } else {
            thumbUp(comment);
        }
    }

    /**
     * The comment leaves both lists at once; the screen hears the outcome through its
     * commentListener.
     */
    private void deleteComment(Comment comment) {
        DeleteCommentTask task = new DeleteCommentTask(commentListener());
        task.setComment(comment);
        // The screen tracks the request until its listener unregisters it on finish.
        registerTask(task);
        task.execute();
        // The comment is removed from both lists, and the rows are rebuilt from what remains.
        removeById(comments(), comment.id);
        removeById(hotComments(), comment.id);
        notifyDataSetChanged();
    }

    /**
     * A guest signs in first (request 1001; the screen resends the like). Otherwise the like is sent,
     * shown at once, and the share prompt follows: the dialog the first time, later the share
     * itself when the user agreed to it.
     */
    private void thumbUp(Comment comment) {
        // A second tap on a liked comment does nothing, so the count rises at most once per
        // comment in this adapter.
        if (likedIds.contains(comment.id)) {
            return;
        }
        // The guest path returns before marking the comment liked, so the like can still go
        // through later.
        if (AppSettings.getInstance().getUser().isGuest()) {
            setLikedCommentId(comment.id);
            activity.startActivityForResult(new Intent(activity, CommentLoginActivity.class), 1001);
            return;
        }
        // No listener is given, so the server's answer is not read here.
        LikeCommentTask task = new LikeCommentTask(null);
        task.setTargetId(comment.id);
        task.execute();
        likedIds.add(comment.id);
        // Raises the count on every row with this id. The rows are the screen's own objects, so
        // the rebuild below keeps the new count.
        for (Object row : rows) {
            if (row instanceof Comment && comment.id.equals(((Comment) row).id)) {
                ((Comment) row).likeCount += 1;
            }
        }
        notifyDataSetChanged();
        setLikedCommentId(comment.id);
        // Example: the first like ever marks the tip shown and opens the dialog. Later likes share
        // only if the preference saved by that dialog is true.
        if (ConfigManager.getInstance().shouldShowTip("thumb_up_comment_share")) {
            ConfigManager.getInstance().markTipShown("thumb_up_comment_share");
            showSharePrompt();
        } else if (PrefsUtil.getBoolean("thumb_up_comment_share", false)) {
            share();
        }
    }

    /**
     * Walks backward, so removing an item never shifts one not yet checked, and every match is
     * removed. A null list is skipped; id must not be null.
     */
    private static void removeById(ArrayList list, String id) {
        for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
            if (id.equals(((Comment) list.get(i)).id)) {
                list.remove(i);
            }
        }
    }
}
