/*
 * Draws a square grid of dots and turns touches into an ordered pattern of them. Per-dot state
 * lives in parallel [row][column] arrays (dots, selected, dotScales, dotAnimators) that initDots
 * sizes to dotCount, while pattern keeps the order dots were reached. onTouchEvent feeds each
 * point to touchAt. touchAt hit-tests it with dotAt, fills in dots skipped on a straight line, and
 * adds them through addDot. addDot starts the grow and segment animations and reports onProgress.
 * ACTION_UP reports onComplete, and onDraw draws the path and then every dot from this state.
 */
package best.phone.cleaner.boost.applock.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import best.phone.cleaner.boost.applock.view.listener.PatternListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern lock: a grid of dots (3x3 as the app sets it). Touching a dot starts a pattern, moving
 * over others adds them (a dot passed over on a straight line between two is added too), lifting
 * the finger completes it. The listeners hear each step.
 */
public class PatternLockView extends View {
    /** View modes: the pattern is drawn in the correct colour, or in the wrong one. */
    public static final int CORRECT = 0;
    /**
     * Further modes: WRONG draws the pattern in wrongStateColor; any value other than WRONG draws
     * in correctStateColor.
     */
    public static final int WRONG = 2;
    /** Aspect ratios: square (smaller side), height follows width, width follows height. */
    public static final int ASPECT_RATIO_SQUARE = 0;
    public static final int ASPECT_RATIO_WIDTH_BIAS = 1;
    public static final int ASPECT_RATIO_HEIGHT_BIAS = 2;
    /** Part of a cell around a dot's centre that catches the finger. */
    private static final float HIT_FACTOR = 0.6f;

    /**
     * Grid side; every per-dot array is dotCount by dotCount, so a 3 gives nine dots.
     */
    private int dotCount = 3;
    private Dot[][] dots;
    private boolean[][] selected;
    private float[][] dotScales;
    /**
     * An entry is null whenever that dot has no running grow animation.
     */
    private ValueAnimator[][] dotAnimators;
    /**
     * Dots in the order they were reached; each appears once, as addDot runs only for unselected
     * dots.
     */
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternListener> listeners = new ArrayList<>();

    private int pathWidth;
    private int dotNormalSize;
    private int dotSelectedSize;
    private int normalStateColor = Color.WHITE;
    private int correctStateColor = Color.WHITE;
    private int wrongStateColor = Color.RED;
    private int viewMode = CORRECT;
    private boolean aspectRatioEnabled;
    private int aspectRatio = ASPECT_RATIO_SQUARE;
    private int dotAnimationDuration = 150;
    private int pathEndAnimationDuration = 100;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean inputEnabled = true;

    private boolean patternInProgress;
    /**
     * -1 means no finger position is known; onDraw then draws no trailing line to the finger.
     */
    private float touchX = -1;
    private float touchY = -1;
    /** How much of the newest segment is drawn, from its first dot (0) to its last (1). */
    private float segmentProgress = 1f;
    private ValueAnimator segmentAnimator;
    /**
     * Size of one grid cell in pixels, set by updateCellSize; both stay 0 until the view has a
     * size, so no dot can be hit before then.
     */
    private float cellWidth;
    private float cellHeight;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are given in dp and turned into pixels, e.g. density 3 makes the path 9 px wide, a
        // resting dot 30 px and a fully grown dot 72 px across.
        float density = getResources().getDisplayMetrics().density;
        pathWidth = (int) (3 * density);
        dotNormalSize = (int) (10 * density);
        dotSelectedSize = (int) (24 * density);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(pathWidth);
        initDots();
    }

    /**
     * A dot of the grid, by row and column; one instance per place.
     */
    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ", column=" + column + ")";
        }
    }

    /**
     * One Dot is made per place and reused for every pattern, so listeners may compare dots by
     * identity. The pattern is cleared because its dots belong to the old grid.
     */
    private void initDots() {
        dots = new Dot[dotCount][dotCount];
        selected = new boolean[dotCount][dotCount];
        dotScales = new float[dotCount][dotCount];
        dotAnimators = new ValueAnimator[dotCount][dotCount];
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                dots[row][column] = new Dot(row, column);
            }
        }
        pattern.clear();
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setDotCount(int dotCount) {
        // The pattern is reset while dotCount still matches the old arrays, as resetPattern walks
        // them by dotCount. With a larger count first, it would index past their ends.
        resetPattern();
        this.dotCount = dotCount;
        initDots();
        // Cells are recomputed at once, because onSizeChanged does not run when the view's size
        // stays the same.
        updateCellSize(getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    public void setPathWidth(int pathWidth) {
        this.pathWidth = pathWidth;
        pathPaint.setStrokeWidth(pathWidth);
        invalidate();
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * CORRECT (0) or WRONG (2): the colour the drawn pattern shows in.
     */
    public void setViewMode(int viewMode) {
        // Only the colour changes; the mode stays until clearPattern or the next touch-down puts
        // it back to CORRECT.
        this.viewMode = viewMode;
        invalidate();
    }

    public void setDotAnimationDuration(int dotAnimationDuration) {
        this.dotAnimationDuration = dotAnimationDuration;
    }

    public void setPathEndAnimationDuration(int pathEndAnimationDuration) {
        this.pathEndAnimationDuration = pathEndAnimationDuration;
    }

    public void setCorrectStateColor(int correctStateColor) {
        this.correctStateColor = correctStateColor;
        invalidate();
    }

    public void setWrongStateColor(int wrongStateColor) {
        this.wrongStateColor = wrongStateColor;
        invalidate();
    }

    /**
     * In stealth mode the path and the selected dots are not shown.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void addPatternListener(PatternListener listener) {
        // Nulls and listeners already added are ignored, so each listener hears each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the pattern, puts the view back in CORRECT mode and tells the listeners.
     */
    public void clearPattern() {
        // Unlike resetPattern, this also clears the WRONG colour and fires onCleared.
        resetPattern();
        viewMode = CORRECT;
        for (PatternListener listener : listeners) {
            listener.onCleared();
        }
        invalidate();
    }

    /**
     * Returns every dot to unselected and full-size-zero, and cancels all animators so none can
     * write into the state afterwards. Listeners are not told.
     */
    private void resetPattern() {
        pattern.clear();
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                selected[row][column] = false;
                dotScales[row][column] = 0f;
                if (dotAnimators[row][column] != null) {
                    dotAnimators[row][column].cancel();
                    dotAnimators[row][column] = null;
                }
            }
        }
        if (segmentAnimator != null) {
            segmentAnimator.cancel();
            segmentAnimator = null;
        }
        segmentProgress = 1f;
        patternInProgress = false;
        touchX = -1;
        touchY = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without aspect-ratio mode the parent's measurement stands. With it, a 1080 x 1400 result
        // becomes 1080 x 1080 for SQUARE or WIDTH_BIAS, and 1400 x 1400 for HEIGHT_BIAS.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        switch (aspectRatio) {
            case ASPECT_RATIO_WIDTH_BIAS:
                height = width;
                break;
            case ASPECT_RATIO_HEIGHT_BIAS:
                width = height;
                break;
            default:
                width = height = Math.min(width, height);
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCellSize(w, h);
    }

    private void updateCellSize(int w, int h) {
        // Example: width 900 with no padding and three dots gives 300 px cells, so column 1 is
        // centred at 300 + 150 = 450.
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / (float) dotCount;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / (float) dotCount;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth * column + cellWidth / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight * row + cellHeight / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled the touch is refused, so the gesture goes to views underneath and the
        // pattern is left as it was.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // The parent is stopped from taking over the gesture, e.g. a scrolling
                    // container reading a vertical swipe as a scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A new touch drops the previous pattern and its wrong colour without calling
                // onCleared.
                resetPattern();
                viewMode = CORRECT;
                touchAt(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last event are replayed, so a fast swipe still passes
                // over every dot on its way.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    touchAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                touchAt(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchAt(event.getX(), event.getY());
                // A lift that never touched a dot reports nothing. The pattern stays drawn until
                // the next touch-down or clearPattern.
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    touchX = -1;
                    touchY = -1;
                    // Listeners get a copy, so what they keep is not emptied when the next touch
                    // resets pattern.
                    List<Dot> complete = new ArrayList<>(pattern);
                    for (PatternListener listener : listeners) {
                        listener.onComplete(complete);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture that had started a pattern is wiped and reported through
                // onCleared.
                if (patternInProgress) {
                    clearPattern();
                }
                patternInProgress = false;
                return true;
            default:
                return false;
        }
    }

    /**
     * The finger is at x, y: a dot not yet in the pattern under it is added, starting the
     * pattern if it is the first.
     */
    private void touchAt(float x, float y) {
        // The finger position is stored before the hit test, so the trailing line follows the
        // finger between dots.
        touchX = x;
        touchY = y;
        Dot dot = dotAt(x, y);
        // A point off every dot, or on a dot already used, changes only the finger position.
        if (dot == null || selected[dot.row][dot.column]) {
            return;
        }
        if (!patternInProgress) {
            patternInProgress = true;
            for (PatternListener listener : listeners) {
                // onStarted fires before the first dot's onProgress.
                listener.onStarted();
            }
        } else {
            Dot last = pattern.get(pattern.size() - 1);
            int rowDiff = dot.row - last.row;
            int columnDiff = dot.column - last.column;
            // The gcd of the row and column distances counts equal steps along the line. For (0,0)
            // to (2,2), gcd(2,2)=2 adds (1,1) first; (0,0) to (0,2) adds (0,1). From (0,0) to
            // (1,2), gcd is 1, so nothing lies between.
            int steps = gcd(Math.abs(rowDiff), Math.abs(columnDiff));
            for (int i = 1; i < steps; i++) {
                // Each step is rowDiff/steps and columnDiff/steps, both whole numbers because
                // steps divides both distances.
                Dot between = dots[last.row + rowDiff / steps * i][last.column + columnDiff / steps * i];
                if (!selected[between.row][between.column]) {
                    addDot(between);
                }
            }
        }
        addDot(dot);
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    private Dot dotAt(float x, float y) {
        // The touch radius is part of the smaller cell side, e.g. 300 px cells give 300 x 0.6 / 2
        // = 90 px around each centre. Circles this size never overlap, so at most one dot matches.
        float hitRadius = Math.min(cellWidth, cellHeight) * HIT_FACTOR / 2f;
        for (int row = 0; row < dotCount; row++) {
            float dy = y - centerY(row);
            for (int column = 0; column < dotCount; column++) {
                float dx = x - centerX(column);
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return dots[row][column];
                }
            }
        }
        return null;
    }

    private void addDot(Dot dot) {
        // The dot is marked selected before anything else, so no later point of the same gesture
        // can add it twice.
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        startDotAnimation(dot);
        if (pattern.size() > 1) {
            startSegmentAnimation();
        }
        if (tactileFeedbackEnabled) {
            // The flags make the tap vibrate even when haptic feedback is off for the view or in
            // the system settings.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    /** The dot grows to the selected size over dotAnimationDuration. */
    private void startDotAnimation(final Dot dot) {
        // A zero or negative duration shows the dot fully grown at once.
        if (dotAnimationDuration <= 0) {
            dotScales[dot.row][dot.column] = 1f;
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(dotAnimationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotScales[dot.row][dot.column] = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The animator is stored so resetPattern and onDetachedFromWindow can cancel it.
        dotAnimators[dot.row][dot.column] = animator;
        animator.start();
    }

    /** The newest segment runs from its first dot to its last over pathEndAnimationDuration. */
    private void startSegmentAnimation() {
        // Only the newest segment animates; the earlier segments are drawn in full whatever their
        // animation had reached.
        if (segmentAnimator != null) {
            segmentAnimator.cancel();
        }
        if (pathEndAnimationDuration <= 0) {
            segmentProgress = 1f;
            return;
        }
        segmentProgress = 0f;
        segmentAnimator = ValueAnimator.ofFloat(0f, 1f);
        segmentAnimator.setDuration(pathEndAnimationDuration);
        segmentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                segmentProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        segmentAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both the path and the selected dots take the colour of the current mode.
        int stateColor = viewMode == WRONG ? wrongStateColor : correctStateColor;
        if (!inStealthMode && !pattern.isEmpty()) {
            path.rewind();
            Dot first = pattern.get(0);
            path.moveTo(centerX(first.column), centerY(first.row));
            for (int i = 1; i < pattern.size(); i++) {
                Dot dot = pattern.get(i);
                // Only the last segment is cut short. For example, between centres at x 150 and
                // 450 with progress 0.25, it ends at 150 + 300 x 0.25 = 225.
                if (i == pattern.size() - 1 && segmentProgress < 1f) {
                    Dot previous = pattern.get(i - 1);
                    float x = centerX(previous.column) + (centerX(dot.column) - centerX(previous.column)) * segmentProgress;
                    float y = centerY(previous.row) + (centerY(dot.row) - centerY(previous.row)) * segmentProgress;
                    path.lineTo(x, y);
                } else {
                    path.lineTo(centerX(dot.column), centerY(dot.row));
                }
            }
            // The line to the finger appears only once the newest segment has reached its dot, and
            // only while the pattern is being drawn.
            if (patternInProgress && segmentProgress >= 1f && touchX >= 0) {
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(stateColor);
            canvas.drawPath(path, pathPaint);
        }
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                // In stealth mode selected dots are drawn like the others, so nothing on screen
                // shows the pattern.
                boolean shown = selected[row][column] && !inStealthMode;
                // Dots grow with their scale. For example, sizes 20 and 48 px at scale 0.5 give 20
                // + 28 x 0.5 = 34 px across, a radius of 17.
                float size = shown
                        ? dotNormalSize + (dotSelectedSize - dotNormalSize) * dotScales[row][column]
                        : dotNormalSize;
                dotPaint.setColor(shown ? stateColor : normalStateColor);
                canvas.drawCircle(centerX(column), centerY(row), size / 2f, dotPaint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Animations stop, and each dot jumps to its end size, so a view attached again draws
        // selected dots fully grown.
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                if (dotAnimators[row][column] != null) {
                    dotAnimators[row][column].cancel();
                    dotAnimators[row][column] = null;
                }
                dotScales[row][column] = selected[row][column] ? 1f : 0f;
            }
        }
        if (segmentAnimator != null) {
            segmentAnimator.cancel();
            segmentAnimator = null;
        }
        // With progress at 1 the last segment is drawn whole and the line to the finger may appear
        // again.
        segmentProgress = 1f;
    }
}
