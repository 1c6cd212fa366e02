/*
 * A broadcast receiver bound to one reader activity; every intent it receives, whatever its
 * action, makes that activity call onFontSizeChanged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellatro.photo.ui.content.BaseContentActivity;

/**
 * Hears "com.wellatro.photo.news_activity.font_size_changed" and resizes the reader's text.
 */
public class FontSizeReceiver extends BroadcastReceiver {
    private final BaseContentActivity activity;

    public FontSizeReceiver(BaseContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onFontSizeChanged();
    }
}
