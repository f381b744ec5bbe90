package best.phone.cleaner.boost.model;

import java.util.ArrayList;

/**
 * The junk of one category. The category numbers are the ones CleanerService.CleanThread reads:
 * 0 caches, 1, 2, 3 and 5 file kinds; they are named here only.
 */
public class JunkGroup {
    /** App cache dirs: CleanerService clears all of them, selected or not. */
    public static final int CATEGORY_CACHE = 0;
    /** Temporary files (.tmp, .temp). */
    public static final int CATEGORY_TEMP = 1;
    /** Log files (.log). */
    public static final int CATEGORY_LOG = 2;
    /** Files in a .thumbnails folder. */
    public static final int CATEGORY_THUMBNAIL = 3;
    /** Installation packages (.apk): cleaned only when category 5 is asked for explicitly. */
    public static final int CATEGORY_APK = 5;

    /** Every category, in the order the groups are listed. */
    public static final int[] CATEGORIES = {CATEGORY_CACHE, CATEGORY_TEMP, CATEGORY_LOG,
            CATEGORY_THUMBNAIL, CATEGORY_APK};

    public int category;
    public ArrayList<JunkInfo> junkInfos = new ArrayList<>();

    public JunkGroup(int category) {
        this.category = category;
    }

    public long getSize() {
        long size = 0;
        for (JunkInfo info : junkInfos) {
            size += info.size;
        }
        return size;
    }

    /**
     * The size a clean frees from this group: the selected items, or every item of the cache
     * group, which is cleared whole.
     */
    public long getSelectedSize() {
        long size = 0;
        for (JunkInfo info : junkInfos) {
            if (info.selected || category == CATEGORY_CACHE) {
                size += info.size;
            }
        }
        return size;
    }

    public boolean isAllSelected() {
        for (JunkInfo info : junkInfos) {
            if (!info.selected) {
                return false;
            }
        }
        return true;
    }
}
