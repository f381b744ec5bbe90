package best.phone.cleaner.boost.utils.ad;

import com.facebook.ads.NativeAd;

/**
 * The parts of a loaded Facebook native ad that the result screens show.
 */
public class FbAdData {
    public String title;
    public String iconUrl;
    public String coverUrl;
    public String summary;
    public String actionText;
    public NativeAd nativeAd;
}
