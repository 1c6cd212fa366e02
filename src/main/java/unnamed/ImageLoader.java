/*
 * Process-wide image loader. load sets the view's tag to the URL, then either shows a cached
 * bitmap at once or downloads and decodes it on a new thread, caches it and posts it to the main
 * thread. The cache map is guarded by the instance lock, because download threads write it while
 * callers read it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images by URL off the main thread into ImageViews and keeps them in memory. A view's tag
 * holds the URL it shows, so a late image does not land on a recycled view.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();
    private final HashMap cache = new HashMap();
    /**
     * Posts results to the main thread, the only thread that may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return instance;
    }

    public synchronized boolean isCached(String url, int style) {
        return cache.containsKey(url);
    }

    public void clear(ImageView view) {
        // Clearing the tag also makes any download still running for this view skip it.
        view.setTag(null);
        view.setImageDrawable(null);
    }

    public void load(final ImageView view, final String url, int style) {
        // Set before anything else, so the check on arrival compares against the latest URL asked
        // for.
        view.setTag(url);
        Bitmap cached;
        synchronized (this) {
            cached = (Bitmap) cache.get(url);
        }
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // One thread per miss; two loads of the same URL before it is cached download it twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    AppLogger.log("ImageLoader", "cannot load " + url + ": " + e);
                }
                // A failed download or an undecodable stream caches nothing and leaves the view as
                // it was.
                if (bitmap == null) {
                    return;
                }
                synchronized (ImageLoader.this) {
                    cache.put(url, bitmap);
                }
                final Bitmap loaded = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a row asks for A, is recycled and asks for B; when A arrives
                        // the tag is B, so A is not shown.
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(loaded);
                        }
                    }
                });
            }
        }).start();
    }
}
