/*
 * Click handler that opens the URL of the joke the page shows, read from the page's news field at
 * click time.
 */
package unnamed;

import android.view.View;

import com.wellatro.photo.ui.content.JokeActivity;

/**
 * Opens the joke's source link.
 */
public class JokeSourceClickListener implements View.OnClickListener {
    private final JokeActivity activity;

    public JokeSourceClickListener(JokeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openSourceLinkage(activity.news.url);
    }
}
