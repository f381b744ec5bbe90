package best.phone.cleaner.boost.model;

/**
 * One piece of junk found by a scan: an app cache dir (category 0) or a junk file (categories 1,
 * 2, 3 and 5, see JunkGroup). Plain mutable record; the scan screen flips selected.
 */
public class JunkInfo {
    // JunkGroup category number
    public int category;
    // shown name: the file name, or the app name for a cache dir
    public String name;
    // absolute path of the file or cache dir
    public String path;
    // size in bytes
    public long size;
    // whether the user picked it for cleaning
    public boolean selected;

    /**
     * Installation packages start unselected, so they are kept unless the user picks them; every
     * other kind starts selected.
     */
    public JunkInfo(int category, String name, String path, long size) {
        this.category = category;
        this.name = name;
        this.path = path;
        this.size = size;
        this.selected = category != JunkGroup.CATEGORY_APK;
    }
}
