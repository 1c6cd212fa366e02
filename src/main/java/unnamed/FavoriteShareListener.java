/*
 * Answers the favourite-share dialog. Both buttons store the choice under "favorite_share", so it
 * is kept either way, and only a confirm also calls the activity's share.
 */
package unnamed;

import com.wellatro.photo.ui.content.BaseContentActivity;

/**
 * The favourite-share dialog's answer, kept as the "favorite_share" choice; yes also shares now.
 */
public class FavoriteShareListener implements ActionDialogBuilder.Listener {
    private final BaseContentActivity activity;

    public FavoriteShareListener(BaseContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        PrefsUtil.putBoolean("favorite_share", true);
        activity.shareFavoriteToWeibo();
    }

    @Override
    public void onCancel() {
        PrefsUtil.putBoolean("favorite_share", false);
    }
}
