package best.phone.cleaner.boost.ui.anim;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shrinks the view a little while it is pressed and scales it back on release or cancel. The
 * touch is not consumed, so the view's click listener still fires.
 */
public class ScaleTouchListener implements View.OnTouchListener {

    private static final float PRESSED_SCALE = 0.92f;
    private static final long DURATION = 100L;

    private final View view;

    public ScaleTouchListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                break;
        }
        return false;
    }
}
