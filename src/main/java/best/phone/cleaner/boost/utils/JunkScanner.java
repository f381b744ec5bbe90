package best.phone.cleaner.boost.utils;

import android.content.Context;
import android.os.Environment;

import best.phone.cleaner.boost.callback.JunkCallback;
import best.phone.cleaner.boost.model.JunkGroup;
import best.phone.cleaner.boost.model.JunkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Finds junk files on storage (the app's own files dirs, then external storage) and holds the
 * groups of the last scan, which CleanerService cleans. One instance per process.
 */
public class JunkScanner {
    private static final String THUMBNAIL_DIR = ".thumbnails";

    private static JunkScanner instance;

    private Context context;
    private ArrayList<JunkGroup> junkGroups = new ArrayList<>();
    private boolean holdsResults = false;

    private JunkScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized JunkScanner getInstance(Context context) {
        if (instance == null) {
            instance = new JunkScanner(context);
        }
        return instance;
    }

    /**
     * The app's cache dirs, internal first; these are the category 0 junk, so the file scan
     * leaves them out.
     */
    public static List<File> getCacheDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        File[] externalDirs = context.getExternalCacheDirs();
        if (externalDirs != null) {
            for (File dir : externalDirs) {
                // an entry is null while its storage is not mounted
                if (dir != null) {
                    dirs.add(dir);
                }
            }
        }
        return dirs;
    }

    /**
     * The junk category of a file, or -1 when it is no junk. A file under a .thumbnails folder is a
     * thumbnail whatever its name.
     */
    public static int getCategory(String fileName, boolean inThumbnailDir) {
        if (inThumbnailDir) {
            return JunkGroup.CATEGORY_THUMBNAIL;
        }
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".apk")) {
            return JunkGroup.CATEGORY_APK;
        }
        if (name.endsWith(".log")) {
            return JunkGroup.CATEGORY_LOG;
        }
        if (name.endsWith(".tmp") || name.endsWith(".temp")) {
            return JunkGroup.CATEGORY_TEMP;
        }
        return -1;
    }

    /**
     * Walks the app's files dirs and external storage on the calling thread, reports each junk
     * file found to callback.onProgress and the whole list to onFinish, and returns that list. A
     * folder is walked once, even when one root lies inside another.
     */
    public ArrayList<JunkInfo> scan(JunkCallback callback) {
        List<File> roots = new ArrayList<>();
        roots.add(context.getFilesDir());
        File[] externalFilesDirs = context.getExternalFilesDirs(null);
        if (externalFilesDirs != null) {
            for (File dir : externalFilesDirs) {
                if (dir != null) {
                    roots.add(dir);
                }
            }
        }
        roots.add(Environment.getExternalStorageDirectory());

        Set<String> walked = new HashSet<>();
        for (File dir : getCacheDirs(context)) {
            walked.add(dir.getAbsolutePath());
        }
        ArrayList<JunkInfo> found = new ArrayList<>();
        for (File root : roots) {
            if (root != null) {
                walk(root, THUMBNAIL_DIR.equalsIgnoreCase(root.getName()), walked, found, callback);
            }
        }
        if (callback != null) {
            callback.onFinish(found);
        }
        return found;
    }

    private void walk(File dir, boolean inThumbnailDir, Set<String> walked, ArrayList<JunkInfo> found,
                      JunkCallback callback) {
        if (!walked.add(dir.getAbsolutePath())) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file, inThumbnailDir || THUMBNAIL_DIR.equalsIgnoreCase(file.getName()), walked,
                        found, callback);
            } else {
                int category = getCategory(file.getName(), inThumbnailDir);
                if (category >= 0) {
                    JunkInfo info = new JunkInfo(category, file.getName(), file.getAbsolutePath(),
                            file.length());
                    found.add(info);
                    if (callback != null) {
                        callback.onProgress(info, JunkCallback.STATUS_PROGRESS);
                    }
                }
            }
        }
    }

    /**
     * Keeps the junk of a scan, grouped by category in JunkGroup.CATEGORIES order; categories with
     * nothing found get no group.
     */
    public synchronized void setResults(List<JunkInfo> junks) {
        ArrayList<JunkGroup> groups = new ArrayList<>();
        for (int category : JunkGroup.CATEGORIES) {
            JunkGroup group = new JunkGroup(category);
            for (JunkInfo info : junks) {
                if (info.category == category) {
                    group.junkInfos.add(info);
                }
            }
            if (group.junkInfos.size() > 0) {
                groups.add(group);
            }
        }
        junkGroups = groups;
        holdsResults = true;
    }

    public synchronized ArrayList<JunkGroup> getJunkGroups() {
        return junkGroups;
    }

    /**
     * Drops the last scan's groups. A new list takes their place, so a clean that still walks the
     * old one is not disturbed.
     */
    public synchronized void clearResults() {
        junkGroups = new ArrayList<>();
        holdsResults = false;
    }

    /**
     * The groups of the last scan are still held: no clean has dropped them since, in this process.
     */
    public synchronized boolean holdsResults() {
        return holdsResults;
    }
}
