/*
 * Takes JunkScanner's groups and sorts their items into app caches and selected files of every
 * other category except installation packages. Files are deleted through CleanUtils.cleanJunk, and
 * each one it reports is recorded and published. Then all caches are cleared in one call, and
 * every cache item is reported as cleaned. Items reach callback.onProgress through
 * publishProgress, and the full cleaned list reaches onFinish.
 */
package best.phone.cleaner.boost.task;

import android.content.Context;
import android.os.AsyncTask;

import best.phone.cleaner.boost.callback.JunkCallback;
import best.phone.cleaner.boost.model.JunkGroup;
import best.phone.cleaner.boost.model.JunkInfo;
import best.phone.cleaner.boost.utils.CleanUtils;
import best.phone.cleaner.boost.utils.JunkScanner;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Cleans what JunkScanner holds now, as CleanerService's default clean does: the selected files of
 * categories 1, 2 and 3 and all app caches; installation packages (category 5) stay. Each item
 * cleaned goes to callback.onProgress on the main thread, the whole list to callback.onFinish.
 */
public class JunkCleanTask extends AsyncTask<Void, JunkInfo, ArrayList<JunkInfo>> {
    private Context context;
    private JunkCallback callback;
    /**
     * Handed unchanged to CleanUtils.clearCache, and only when there is at least one cache item.
     */
    private Method freeStorageMethod;

    public JunkCleanTask(Context context, Method freeStorageMethod, JunkCallback callback) {
        this.context = context;
        this.freeStorageMethod = freeStorageMethod;
        this.callback = callback;
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... params) {
        JunkScanner scanner = JunkScanner.getInstance(context);
        ArrayList<JunkGroup> groups = scanner.getJunkGroups();
        // The groups are read before the scanner's results are cleared.
        scanner.clearResults();

        final ArrayList<JunkInfo> cleaned = new ArrayList<>();
        ArrayList<JunkInfo> junks = new ArrayList<>();
        ArrayList<JunkInfo> caches = new ArrayList<>();
        for (JunkGroup group : groups) {
            if (group.category == JunkGroup.CATEGORY_CACHE) {
                // Cache items are taken whether selected or not, as in JunkGroup.getSelectedSize.
                caches.addAll(group.junkInfos);
            } else if (group.category != JunkGroup.CATEGORY_APK) {
                for (JunkInfo info : group.junkInfos) {
                    if (info.selected) {
                        junks.add(info);
                    }
                }
            }
        }
        if (junks.size() > 0) {
            // Only items that cleanJunk reports through onProgress count as cleaned: with 4
            // selected logs and 3 reported, cleaned holds 3. This runs on the background thread.
            CleanUtils.cleanJunk(junks, new JunkCallback() {
                @Override
                public void onProgress(JunkInfo junk, int status) {
                    cleaned.add(junk);
                    publishProgress(junk);
                }

                @Override
                public void onFinish(ArrayList<JunkInfo> result) {
                }
            });
        }
        if (caches.size() > 0) {
            // One call clears every cache. Each cache item is then reported as cleaned without a
            // per-item result.
            CleanUtils.clearCache(freeStorageMethod, null);
            for (JunkInfo info : caches) {
                cleaned.add(info);
                publishProgress(info);
            }
        }
        return cleaned;
    }

    @Override
    protected void onProgressUpdate(JunkInfo... values) {
        if (callback != null) {
            // Each publishProgress call passes one item, so values[0] is that item.
            callback.onProgress(values[0], JunkCallback.STATUS_PROGRESS);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<JunkInfo> result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
