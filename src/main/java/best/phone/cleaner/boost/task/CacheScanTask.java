package best.phone.cleaner.boost.task;

import android.content.Context;
import android.os.AsyncTask;

import best.phone.cleaner.boost.callback.JunkCallback;
import best.phone.cleaner.boost.model.JunkGroup;
import best.phone.cleaner.boost.model.JunkInfo;
import best.phone.cleaner.boost.utils.JunkScanner;

import java.io.File;
import java.util.ArrayList;

/**
 * The junk scan: the app's cache dirs (category 0), then JunkScanner's file scan. Each item found
 * goes to callback.onProgress on the main thread, the groups are left in JunkScanner, and the
 * whole list goes to callback.onFinish.
 */
public class CacheScanTask extends AsyncTask<Void, JunkInfo, ArrayList<JunkInfo>> {
    private Context context;
    private JunkCallback callback;

    public CacheScanTask(Context context, JunkCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... params) {
        ArrayList<JunkInfo> result = new ArrayList<>();
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // An empty cache dir is no junk.
        for (File dir : JunkScanner.getCacheDirs(context)) {
            long size = sizeOf(dir);
            if (size > 0) {
                JunkInfo info = new JunkInfo(JunkGroup.CATEGORY_CACHE, appName, dir.getAbsolutePath(), size);
                result.add(info);
                publishProgress(info);
            }
        }

        JunkScanner scanner = JunkScanner.getInstance(context);
        result.addAll(scanner.scan(new JunkCallback() {
            @Override
            public void onProgress(JunkInfo junk, int status) {
                publishProgress(junk);
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> found) {
            }
        }));
        scanner.setResults(result);
        return result;
    }

    @Override
    protected void onProgressUpdate(JunkInfo... values) {
        if (callback != null) {
            callback.onProgress(values[0], JunkCallback.STATUS_PROGRESS);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<JunkInfo> result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }

    /**
     * Bytes of the files under file (or of file itself).
     */
    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
