package best.phone.cleaner.boost.ui.view.junkprocess;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import best.phone.cleaner.boost.R;

import java.util.Random;

/**
 * Junk clean stage holding the bin and lid images of its layout. startAnim plays two steps: the
 * scan step shows the junk particles one after another, then the clean step drops them into the
 * bin. The listener hears the end of each step.
 */
public class JunkAnimView extends FrameLayout {
    private static final int PARTICLE_COUNT = 14;
    private static final long SCAN_DURATION = 1200;
    /**
     * As long as the size count-up the caller plays when the scan step ends.
     */
    private static final long CLEAN_DURATION = 3000;

    private AnimListener animListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private float[] startX = new float[PARTICLE_COUNT];
    private float[] startY = new float[PARTICLE_COUNT];
    private float[] radius = new float[PARTICLE_COUNT];
    private boolean particlesPlaced;
    private float scanProgress;
    private float cleanProgress;
    private ValueAnimator currentAnim;

    public JunkAnimView(Context context) {
        super(context);
        init();
    }

    public JunkAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JunkAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.junk_particle));
    }

    public void setAnimatorListener(AnimListener listener) {
        this.animListener = listener;
    }

    /**
     * Starts the scan step; the clean step follows it.
     */
    public void startAnim() {
        scanProgress = 0;
        cleanProgress = 0;
        particlesPlaced = false;
        currentAnim = ValueAnimator.ofFloat(0, 1);
        currentAnim.setDuration(SCAN_DURATION);
        currentAnim.setInterpolator(new LinearInterpolator());
        currentAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        currentAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animListener != null) {
                    animListener.onScanFinished();
                }
                startCleanAnim();
            }
        });
        currentAnim.start();
    }

    private void startCleanAnim() {
        currentAnim = ValueAnimator.ofFloat(0, 1);
        currentAnim.setDuration(CLEAN_DURATION);
        currentAnim.setInterpolator(new AccelerateInterpolator());
        currentAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cleanProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        currentAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnim = null;
                if (animListener != null) {
                    animListener.onCleanFinished();
                }
            }
        });
        currentAnim.start();
    }

    /**
     * Scatters the particles over the part of the view above the bin.
     */
    private void placeParticles() {
        float top = getTargetY();
        float minRadius = getResources().getDimension(R.dimen.junk_particle_radius) / 2;
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            radius[i] = minRadius + random.nextFloat() * minRadius;
            startX[i] = radius[i] + random.nextFloat() * (getWidth() - 2 * radius[i]);
            startY[i] = radius[i] + random.nextFloat() * Math.max(0, top - 2 * radius[i]);
        }
        particlesPlaced = true;
    }

    /**
     * The particles fall to the middle of the bin's top edge, or of the view's bottom without one.
     */
    private float getTargetX() {
        View bin = findViewById(R.id.bin);
        return bin != null ? bin.getX() + bin.getWidth() / 2f : getWidth() / 2f;
    }

    private float getTargetY() {
        View bin = findViewById(R.id.bin);
        return bin != null ? bin.getY() : getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scanProgress == 0 || getWidth() == 0 || cleanProgress >= 1) {
            return;
        }
        if (!particlesPlaced) {
            placeParticles();
        }
        float targetX = getTargetX();
        float targetY = getTargetY();
        // In the scan step particle i shows once the step passes i / count; in the clean step
        // each moves from its place to the bin and shrinks away.
        int shown = Math.min(PARTICLE_COUNT, (int) Math.ceil(scanProgress * PARTICLE_COUNT));
        for (int i = 0; i < shown; i++) {
            float x = startX[i] + (targetX - startX[i]) * cleanProgress;
            float y = startY[i] + (targetY - startY[i]) * cleanProgress;
            canvas.drawCircle(x, y, radius[i] * (1 - cleanProgress), paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listeners go first, so a screen being left hears no step end.
        if (currentAnim != null) {
            currentAnim.removeAllListeners();
            currentAnim.cancel();
            currentAnim = null;
        }
    }

    public interface AnimListener {
        void onScanFinished();

        void onCleanFinished();
    }
}
