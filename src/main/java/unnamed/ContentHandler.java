/*
 * A Handler on the main looper, so messages sent from any thread rebuild the reader screen on the
 * UI thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellatro.photo.ui.content.BaseContentActivity;

/**
 * The reader's main-thread handler: message 1000 rebuilds the screen (after a night-mode change).
 */
public class ContentHandler extends Handler {
    private final BaseContentActivity activity;

    public ContentHandler(BaseContentActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        if (msg.what == 1000) {
            activity.recreate();
        }
    }
}
