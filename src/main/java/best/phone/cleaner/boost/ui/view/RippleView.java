/*
 * Draws a fading grey circle over the children, centred on the last touch point, after each click,
 * and reports the click to RippleCompleteListener only when that animation ends. onTouchEvent
 * records the down position and performClick starts the ripple. The animator's updates set
 * rippleProgress, which draw reads. The end callback clears the state and then notifies the
 * listener. A touch point of -1 means no touch is recorded.
 */
package best.phone.cleaner.boost.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Clickable container that plays a short ripple from the touch point when clicked, and reports the
 * click to its RippleCompleteListener only once the ripple has finished. Taps while a ripple plays
 * are not reported again.
 */
public class RippleView extends FrameLayout {

    /**
     * The listener fires about a quarter of a second after the click.
     */
    private static final long RIPPLE_DURATION = 250L;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RippleCompleteListener rippleCompleteListener;
    private ValueAnimator rippleAnimator;
    /**
     * -1 marks "no touch recorded"; both are reset to -1 after every ripple.
     */
    private float touchX = -1;
    private float touchY = -1;
    /**
     * Runs from 0 to 1 while the ripple plays; 0 means no circle is drawn.
     */
    private float rippleProgress;

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Without this the framework skips this view's own draw pass, and the overridden draw
        // would never paint the circle.
        setWillNotDraw(false);
        // Clickable, so super.onTouchEvent turns a tap into performClick even without an
        // OnClickListener.
        setClickable(true);
        ripplePaint.setColor(Color.GRAY);
    }

    public void setOnRippleCompleteListener(RippleCompleteListener listener) {
        this.rippleCompleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        // Super handles the press state and calls performClick on release; only the down position
        // is kept here.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // A plain OnClickListener and the accessibility click event run here at once; the ripple
        // listener comes only after the animation.
        super.performClick();
        startRipple();
        return true;
    }

    private void startRipple() {
        // A click during a running ripple neither restarts it nor produces a second report.
        if (rippleAnimator != null && rippleAnimator.isRunning()) {
            return;
        }
        // A click without a touch (keyboard, performClick from code) ripples from the centre.
        if (touchX < 0 || touchY < 0) {
            // For a 200 x 80 view the ripple starts at (100, 40).
            touchX = getWidth() / 2f;
            touchY = getHeight() / 2f;
        }
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.setInterpolator(new DecelerateInterpolator());
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rippleProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the touch point makes a later click without a touch use the centre, not
                // this ripple's point.
                rippleProgress = 0f;
                touchX = -1;
                touchY = -1;
                invalidate();
                // Notified after the state is cleared, so a listener that triggers another click
                // starts a fresh ripple.
                if (rippleCompleteListener != null) {
                    rippleCompleteListener.onComplete(RippleView.this);
                }
            }
        });
        rippleAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (rippleProgress > 0f) {
            // The circle grows to cover the farthest corner while it fades out.
            float maxRadius = (float) Math.hypot(Math.max(touchX, getWidth() - touchX),
                    Math.max(touchY, getHeight() - touchY));
            // Touching (20, 10) in a 200 x 80 view gives a max radius of hypot(180, 70) ≈ 193. At
            // progress 0.5 the alpha is 45 of the starting 90 and the radius is about 96.
            ripplePaint.setAlpha((int) (90 * (1f - rippleProgress)));
            canvas.drawCircle(touchX, touchY, maxRadius * rippleProgress, ripplePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are removed before cancel because cancel would call onAnimationEnd, which
        // would report a click for a view that is leaving the screen.
        if (rippleAnimator != null) {
            rippleAnimator.removeAllListeners();
            rippleAnimator.cancel();
        }
        rippleProgress = 0f;
        super.onDetachedFromWindow();
    }

    /**
     * Called when the ripple of a click has finished.
     */
    public interface RippleCompleteListener {
        /**
         * Receives the clicked view, so one listener can serve several buttons.
         */
        void onComplete(RippleView rippleView);
    }
}
