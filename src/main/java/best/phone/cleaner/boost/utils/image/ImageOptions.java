package best.phone.cleaner.boost.utils.image;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options shared by the ad images.
 */
public class ImageOptions {
    /** Cover images: cropped to fill the view, cached on disk. */
    public static RequestOptions defaultOptions() {
        return new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
