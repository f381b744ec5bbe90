package best.phone.cleaner.boost.callback;

import best.phone.cleaner.boost.model.JunkInfo;

import java.util.ArrayList;

/**
 * Reports of a junk scan or clean: each item found or cleaned, then the whole result.
 */
public interface JunkCallback {
    /** status of onProgress: the item was found (scan) or cleaned (clean) */
    int STATUS_PROGRESS = 1;
    /** the scan is over; CleanerService posts JunkEvent(null, 100, 2) with it */
    int STATUS_FINISH = 2;

    void onProgress(JunkInfo junk, int status);

    void onFinish(ArrayList<JunkInfo> result);
}
