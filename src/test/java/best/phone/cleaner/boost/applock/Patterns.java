package best.phone.cleaner.boost.applock;

import android.os.SystemClock;
import android.view.MotionEvent;

import best.phone.cleaner.boost.applock.manager.AppLockController;
import best.phone.cleaner.boost.applock.manager.AppLockDao;
import best.phone.cleaner.boost.applock.utils.AppLockUtils;
import best.phone.cleaner.boost.applock.view.PatternLockView;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Draws patterns with a finger, and resets the app lock singletons that outlive a test. */
class Patterns {

    /** Touches down on the first dot (0..8, row by row), moves over the others, lifts. */
    static void draw(PatternLockView view, int... dots) {
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    (dot % 3 + 0.5f) * cell, (dot / 3 + 0.5f) * cell, 0));
        }
    }

    /** Half a second for background threads (EventBus, RxJava, polling) and the main looper. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Stops the controller's timer and forgets the controller, the dao and the last top app. */
    static void resetSingletons() throws Exception {
        AppLockController controller = (AppLockController) set(AppLockController.class, "instance", null);
        if (controller != null) {
            controller.stopAppLockTimer();
            controller.release();
        }
        set(AppLockController.class, "passwordWindowShowing", false);
        set(AppLockDao.class, "instance", null);
        set(AppLockUtils.class, "lastTopPackage", null);
    }

    private static Object set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
