package best.phone.cleaner.boost.utils;

import android.content.Context;

import best.phone.cleaner.boost.CustomApplication;
import best.phone.cleaner.boost.callback.JunkCallback;
import best.phone.cleaner.boost.model.JunkInfo;
import best.phone.cleaner.boost.utils.memory.SizeFormatter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Size texts for the result screens, and the deleting behind a junk clean.
 */
public class CleanUtils {

    /**
     * size split into number and unit, the number written for the context's locale.
     */
    public static FormattedSize formatSize(Context context, long size) {
        int unit = SizeFormatter.unitIndex(size);
        String value = SizeFormatter.formatValue(size, unit,
                context.getResources().getConfiguration().locale);
        return new FormattedSize(value, SizeFormatter.UNITS[unit]);
    }

    /**
     * Deletes the file or folder of each junk item, reporting each one deleted to callback
     * (may be null) and then the list.
     */
    public static void cleanJunk(List<JunkInfo> junks, JunkCallback callback) {
        ArrayList<JunkInfo> cleaned = new ArrayList<>();
        for (JunkInfo junk : junks) {
            if (junk.path != null && delete(new File(junk.path))) {
                cleaned.add(junk);
                if (callback != null) {
                    callback.onProgress(junk, JunkCallback.STATUS_PROGRESS);
                }
            }
        }
        if (callback != null) {
            callback.onFinish(cleaned);
        }
    }

    /**
     * Asks the system to free every app's cache through freeStorageMethod
     * (PackageManager.freeStorageAndNotify, may be null) without waiting for its answer, then
     * empties the app's cache folders (JunkScanner.getCacheDirs), keeping the folders; reports
     * to callback (may be null) when done.
     */
    public static void clearCache(Method freeStorageMethod, JunkCallback callback) {
        Context context = CustomApplication.getInstance();
        if (freeStorageMethod != null) {
            try {
                freeStorageMethod.invoke(context.getPackageManager(), Long.MAX_VALUE, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (File dir : JunkScanner.getCacheDirs(context)) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        if (callback != null) {
            callback.onFinish(new ArrayList<JunkInfo>());
        }
    }

    /**
     * Deletes a file, or a folder with everything in it; true when it is gone.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
