package best.phone.cleaner.boost.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of "optimize all": freed memory, stopped processes and optimized apps. Each row slides
 * in from the right and fades in with its text; the caller's listener follows that animation.
 * When nothing is to be optimized, prepare(true) shows a single "already optimized" line instead.
 */
public class OptimizeListContainer extends LinearLayout {

    private static final long ROW_DURATION = 500L;

    private View memoryRow;
    private View processRow;
    private View appRow;
    private TextView memoryText;
    private TextView processText;
    private TextView appText;
    private TextView finishedText;
    private final List<Animator> runningAnimators = new ArrayList<>();

    public OptimizeListContainer(Context context) {
        super(context);
        initView(context);
    }

    public OptimizeListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OptimizeListContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_optimize_list, this, true);
        memoryRow = findViewById(R.id.optimize_memory_row);
        processRow = findViewById(R.id.optimize_process_row);
        appRow = findViewById(R.id.optimize_app_row);
        memoryText = findViewById(R.id.optimize_memory_text);
        processText = findViewById(R.id.optimize_process_text);
        appText = findViewById(R.id.optimize_app_text);
        finishedText = findViewById(R.id.optimize_finished_text);
        reset();
    }

    /**
     * Shows the container with its rows hidden, ready for the show*Item calls. finished shows the
     * "already optimized" line, as no rows will follow.
     */
    public void prepare(boolean finished) {
        reset();
        setAlpha(1f);
        setVisibility(VISIBLE);
        if (finished) {
            finishedText.setVisibility(VISIBLE);
            finishedText.setAlpha(0f);
            finishedText.animate().alpha(1f).setDuration(ROW_DURATION).start();
        }
    }

    public void showMemoryItem(String memoryText, Animator.AnimatorListener listener) {
        this.memoryText.setText(getResources().getString(R.string.optimize_memory_freed, memoryText));
        showRow(memoryRow, listener);
    }

    public void showProcessItem(int count, Animator.AnimatorListener listener) {
        processText.setText(getResources().getString(R.string.optimize_processes_stopped, count));
        showRow(processRow, listener);
    }

    public void showAppItem(int count, Animator.AnimatorListener listener) {
        appText.setText(getResources().getString(R.string.optimize_apps_optimized, count));
        showRow(appRow, listener);
    }

    private void showRow(final View row, Animator.AnimatorListener listener) {
        // Rows that are not laid out yet slide in from a fixed distance.
        float startX = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        row.setVisibility(VISIBLE);
        row.setAlpha(0f);
        row.setTranslationX(startX);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(row,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startX, 0f));
        animator.setDuration(ROW_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        if (listener != null) {
            animator.addListener(listener);
        }
        runningAnimators.add(animator);
        animator.start();
    }

    /**
     * Jumps every row still animating to its shown state. The callers' listeners are dropped
     * first, so they are not told of an end they did not wait for.
     */
    public void stopAnimations() {
        for (Animator animator : runningAnimators) {
            if (animator.isStarted()) {
                animator.removeAllListeners();
                animator.end();
            }
        }
        runningAnimators.clear();
        finishedText.animate().cancel();
        finishedText.setAlpha(1f);
    }

    /**
     * Stops the rows and hides them with their texts, as before the first prepare.
     */
    public void reset() {
        for (Animator animator : runningAnimators) {
            animator.removeAllListeners();
            animator.cancel();
        }
        runningAnimators.clear();
        finishedText.animate().cancel();
        View[] rows = {memoryRow, processRow, appRow};
        for (View row : rows) {
            row.setVisibility(INVISIBLE);
            row.setAlpha(0f);
            row.setTranslationX(0f);
        }
        memoryText.setText("");
        processText.setText("");
        appText.setText("");
        finishedText.setVisibility(GONE);
        finishedText.setAlpha(1f);
    }
}
