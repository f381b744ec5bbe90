/*
 * An end-to-end check of the lock window: with a locked app reported in front by
 * UsageStatsManager, the AppLockController timer asks for "show_password_window", and
 * AppLockService, built from that intent, puts the lock view over it. Service starts are read from
 * the application's queue by action, and each request is passed to the service with startCommand.
 * Real sleeps are used because the timer runs off the main looper.
 */
package best.phone.cleaner.boost.applock;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import best.phone.cleaner.boost.Host;
import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.applock.manager.AppLockController;
import best.phone.cleaner.boost.applock.service.AppLockService;
import best.phone.cleaner.boost.applock.view.PatternLockView;
import best.phone.cleaner.boost.ui.lock.LockWindowUtils;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: the lock window over a locked app in front, unlocked by the right pattern until the
 * screen goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockWindowTest {
    private Application app;
    /**
     * Kept in a field so tearDown can destroy the service even if an assertion fails midway.
     */
    private ServiceController<AppLockService> service;

    @Before
    public void setUp() throws Exception {
        Patterns.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Patterns.resetSingletons();
        // Null when the test failed before the service was built.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void theLockedAppInFrontIsCoveredUntilTheRightPatternAndAgainAfterScreenOff() throws Exception {
        Host.installApp("com.whatsapp", "WhatsApp", 0);
        PreferenceUtils.putValue(app, "app_lock_password", "0125");
        PreferenceUtils.putValue(app, "app_lock_open_switch", true);
        PreferenceUtils.putStringSet(app, "app_lock_key", Collections.singleton("com.whatsapp"));
        // A move-to-foreground event one second ago makes WhatsApp the app in front.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.whatsapp",
                System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);

        // awaitShow then waits up to three seconds for the timer's first request.
        AppLockController.getInstance(app).startAppLockTimer();
        Intent show = awaitShow();
        assertNotNull(show);
        service = Robolectric.buildService(AppLockService.class, show).create().startCommand(0, 1);
        View window = lockWindow();
        assertEquals("WhatsApp", ((TextView) window.findViewById(R.id.app_name)).getText().toString());
        // The window uses the same type that LockWindowUtils reports.
        assertEquals(LockWindowUtils.getWindowType(), ((WindowManager.LayoutParams) window.getLayoutParams()).type);
        PatternLockView pattern = window.findViewById(R.id.patter_lock_view);

        Patterns.draw(pattern, 0, 1, 2, 4);
        assertEquals(PatternLockView.WRONG, pattern.getViewMode());
        // A wrong pattern asks for no hide, and after a second's reset the window is still
        // attached.
        assertNull(nextService("hide_password_window"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PatternLockView.CORRECT, pattern.getViewMode());
        assertTrue(windows().contains(window));

        Patterns.draw(pattern, 0, 1, 2, 5);
        // The right pattern requests a hide; passing that intent to the service removes the
        // window.
        service.withIntent(nextService("hide_password_window")).startCommand(0, 2);
        assertFalse(windows().contains(window));
        Patterns.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The real sleep gives the timer time to poll again while WhatsApp is still in front, yet
        // no new show is asked for.
        Thread.sleep(1500);
        assertNull(nextService("show_password_window"));

        // Screen off and then on must lock again, so the timer asks for the window once more for
        // the same package.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        assertEquals("com.whatsapp", awaitShow().getStringExtra("locked_app_pkg"));
    }

    /** The timer's next request for the window, within 3 s. */
    private Intent awaitShow() throws InterruptedException {
        Intent show = null;
        // Up to 30 tries 100 ms apart, so at most about 3 s; null if nothing arrives.
        for (int i = 0; i < 30 && show == null; i++) {
            Thread.sleep(100);
            show = nextService("show_password_window");
        }
        return show;
    }

    /** The next service start with that action, passing over the others. */
    private Intent nextService(String action) {
        Intent intent;
        // Starts with other actions are taken off the queue and lost to later calls; null once the
        // queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null && !action.equals(intent.getAction())) {
        }
        return intent;
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews();
    }

    private View lockWindow() {
        List<View> views = windows();
        // The window added last is taken as the lock view; it throws if no window is attached.
        return views.get(views.size() - 1);
    }
}
