package best.phone.cleaner.boost.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Size and use of the internal storage (the data partition), read from StatFs when made.
 */
public class StorageInfo {
    private final long totalSize;
    private final long availableSize;

    public StorageInfo() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // the int getters work from API 16 on; the products are taken in long
        long blockSize = statFs.getBlockSize();
        totalSize = blockSize * statFs.getBlockCount();
        availableSize = blockSize * statFs.getAvailableBlocks();
    }

    /**
     * Total bytes of the data partition.
     */
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Bytes in use: total less what is available to apps.
     */
    public long getUsedSize() {
        return totalSize - availableSize;
    }
}
