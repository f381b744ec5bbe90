package best.phone.cleaner.boost.applock.view.listener;

import best.phone.cleaner.boost.applock.view.PatternLockView;

import java.util.List;

/**
 * Callbacks of PatternLockView while a pattern is drawn.
 */
public interface PatternListener {

    /** The finger touched the first dot. */
    void onStarted();

    /** A dot was added; pattern holds the dots so far. */
    void onProgress(List<PatternLockView.Dot> pattern);

    /** The finger was lifted; pattern holds the whole pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
