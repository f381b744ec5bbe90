package best.phone.cleaner.boost.applock.view.utils;

import best.phone.cleaner.boost.applock.view.PatternLockView;

import java.util.List;

/**
 * Turns a drawn pattern into the string stored as the app lock password.
 */
public class PatternUtils {

    /**
     * One digit per dot, in drawing order: the dot's index row * dotCount + column
     * (0 to 8 on a 3x3 grid), so the length is the number of dots.
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * patternLockView.getDotCount() + dot.getColumn());
        }
        return builder.toString();
    }
}
