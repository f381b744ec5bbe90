/*
 * Glide calls transform with the target size; the image is cropped first, then rounded. equals,
 * hashCode and updateDiskCacheKey all derive from ID and the pixel radius, so Glide's caches can
 * match an equal transformation to results already made.
 */
package best.phone.cleaner.boost.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;

/**
 * Glide transformation for ad icons: crops the image to fill the view and rounds its corners
 * (8 dp), like an app icon.
 */
public class ImageTransform extends BitmapTransformation {
    private static final String ID = "best.phone.cleaner.boost.widget.ImageTransform";
    private static final int RADIUS_DP = 8;

    private final int radius;

    public ImageTransform(Context context) {
        // Radius in pixels: 8 dp times the screen density, rounded; a density of 2.75 gives 22 px.
        radius = Math.round(RADIUS_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap rounded = TransformationUtils.roundedCorners(pool, cropped, radius);
        // The intermediate crop goes back to the pool only when it is a new bitmap that rounding
        // did not return; the input belongs to Glide and the result goes to the caller, so pooling
        // either would reuse a bitmap still in use.
        if (cropped != toTransform && cropped != rounded) {
            pool.put(cropped);
        }
        return rounded;
    }

    @Override
    public boolean equals(Object o) {
        // Instances with the same pixel radius are equal, so Glide treats them as one
        // transformation; hashCode is built from the same values.
        return o instanceof ImageTransform && ((ImageTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk cache key must change whenever the output would, so it includes the radius;
        // CHARSET is the one BitmapTransformation supplies.
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
