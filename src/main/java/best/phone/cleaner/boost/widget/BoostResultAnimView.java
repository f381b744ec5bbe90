package best.phone.cleaner.boost.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.utils.CleanUtils;
import best.phone.cleaner.boost.utils.FormattedSize;

/**
 * Head of the boost result: counts the freed memory up from zero, or, with nothing freed, fades
 * in the "already optimized" text. The listener given to either start call gets the animation's
 * start and end.
 */
public class BoostResultAnimView extends LinearLayout {

    private LinearLayout sizeLayout;
    private TextView sizeText;
    private TextView unitText;
    private TextView boostText;

    public BoostResultAnimView(Context context) {
        super(context);
        initView();
    }

    public BoostResultAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BoostResultAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_boost_result_anim, this, true);
        sizeLayout = view.findViewById(R.id.boost_anim_size_ll);
        sizeText = view.findViewById(R.id.boost_anim_size_tv);
        unitText = view.findViewById(R.id.boost_anim_unit_tv);
        boostText = view.findViewById(R.id.boost_anim_text_tv);
    }

    /**
     * The text under the figure.
     */
    public void setBoostText(String text) {
        boostText.setText(text);
    }

    /**
     * Counts from 0 up to memory (bytes) over duration ms.
     */
    public void startBoostAnim(final long memory, long duration, Animator.AnimatorListener listener) {
        sizeLayout.setVisibility(VISIBLE);
        showSize(0);
        ValueAnimator countAnimator = ValueAnimator.ofFloat(0f, 1f);
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showSize((long) (memory * animation.getAnimatedFraction()));
            }
        });
        countAnimator.setInterpolator(new DecelerateInterpolator());
        countAnimator.setDuration(duration);
        if (listener != null) {
            countAnimator.addListener(listener);
        }
        countAnimator.start();
    }

    /**
     * Nothing was freed: the figure stays hidden and the "already optimized" text fades and
     * grows in over duration ms.
     */
    public void startAnim(long duration, Animator.AnimatorListener listener) {
        sizeLayout.setVisibility(GONE);
        boostText.setText(R.string.boost_result_optimized);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(boostText, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(boostText, View.SCALE_X, 0.6f, 1f),
                ObjectAnimator.ofFloat(boostText, View.SCALE_Y, 0.6f, 1f));
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    private void showSize(long size) {
        FormattedSize formattedSize = CleanUtils.formatSize(getContext().getApplicationContext(), size);
        sizeText.setText(formattedSize.value);
        unitText.setText(formattedSize.unit);
    }
}
