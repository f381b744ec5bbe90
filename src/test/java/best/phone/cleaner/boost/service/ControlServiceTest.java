/*
 * Drives ControlService through screen-off and battery-changed broadcasts sent from the
 * application context, then reads from the shadow application which lock activity was started and
 * with which channel extra. setUp builds the service after the host and ad config are ready, and
 * tearDown destroys it so its receivers end with the test. Each broadcast helper idles the main
 * looper so the receivers run before anything is asserted. Lock switches and the lock type are set
 * through PreferenceUtils before the broadcasts that should read them.
 */
package best.phone.cleaner.boost.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import best.phone.cleaner.boost.Host;
import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.ui.activity.NewSimpleLockActivity;
import best.phone.cleaner.boost.ui.lock.WmSimpleLockActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.utils.config.AdConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: ControlService's battery receiver opens the charging and screen lock screens. */
@RunWith(RobolectricTestRunner.class)
public class ControlServiceTest {
    private Application app;
    /**
     * Created fresh for every test; destroyed in tearDown.
     */
    private ServiceController<ControlService> service;

    @Before
    public void setUp() {
        app = Host.start();
        // Set up before create(), so anything the service reads from the ad config at creation is
        // already in place.
        AdConfigManager.getInstance(app).init();
        service = Robolectric.buildService(ControlService.class).create();
    }

    @After
    public void tearDown() {
        // Destroying the service keeps a receiver from an earlier test from answering broadcasts
        // in the next one.
        service.destroy();
    }

    /** Lock type "w" (the default): plugging in opens the charging lock once a session, never
     * in the first session; screen off opens the charging lock while charging, else the screen lock. */
    @Test
    public void chargingAndScreenLocksOnScreenOffAndPlugIn() {
        // Not charging, so screen off gives the screen lock on channel "sl".
        screenOff();
        assertLock(WmSimpleLockActivity.class, "sl");
        // The first plug-in of the session opens nothing.
        battery(BATTERY_STATUS_CHARGING);
        assertNull(nextStarted());
        // While charging, screen off gives the charging lock ("bl") instead of the screen lock.
        screenOff();
        assertLock(WmSimpleLockActivity.class, "bl");
        // Unplugging and plugging in again is a later plug-in, so this one does open the charging
        // lock.
        battery(BATTERY_STATUS_DISCHARGING);
        battery(BATTERY_STATUS_CHARGING);
        assertLock(WmSimpleLockActivity.class, "bl");
        // A full battery opens nothing by itself, yet the screen-off after it still gives "bl", so
        // full counts as charging.
        battery(BATTERY_STATUS_FULL);
        assertNull(nextStarted());
        screenOff();
        assertLock(WmSimpleLockActivity.class, "bl");
    }

    /** Lock type "a": the activity lock shows time, level and charging state; a tap dismisses it. */
    @Test
    public void activityLockShowsTimeBatteryAndChargingAndTapDismisses() {
        // Any other lock type than the default switches the lock class to NewSimpleLockActivity.
        PreferenceUtils.putValue(app, "ad_config_lock_type", "a");
        screenOff();
        Intent lock = assertLock(NewSimpleLockActivity.class, "sl");
        // Sticky, so the lock screen can read the last battery state when it is built: 57 of a
        // scale of 100 shows as "57%".
        Intent sticky = new Intent(Intent.ACTION_BATTERY_CHANGED);
        sticky.putExtra(BatteryManager.EXTRA_LEVEL, 57);
        sticky.putExtra(BatteryManager.EXTRA_SCALE, 100);
        sticky.putExtra(BatteryManager.EXTRA_STATUS, BATTERY_STATUS_CHARGING);
        sticky.putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
        app.sendStickyBroadcast(sticky);
        Activity screen = Robolectric.buildActivity(NewSimpleLockActivity.class, lock).setup().get();
        // Only hours, a colon and two minutes have to appear, so both 12- and 24-hour formats
        // pass.
        assertTrue(text(screen, R.id.lock_time_tv).matches(".*\\d+:\\d\\d.*"));
        assertEquals("57%", text(screen, R.id.lock_battery_tv));
        assertEquals("Charging", text(screen, R.id.lock_charging_tv));
        screen.findViewById(R.id.lock_root).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Each of the four switches off keeps its lock closed. */
    @Test
    public void switchesOffOpenNothing() {
        // Order matters: indexes 0 and 1 are tested while discharging, 2 and 3 while charging.
        String[] keys = {PreferenceUtils.KEY_SCREEN_LOCK, PreferenceUtils.KEY_SIMPLE_LOCK,
                PreferenceUtils.KEY_BATTERY_LOCK, PreferenceUtils.KEY_CHARGING_LOCK};
        for (int i = 0; i < keys.length; i++) {
            PreferenceUtils.putValue(app, keys[i], false);
            // For the charging pair this goes charging, discharging, charging, so the session's
            // first plug-in is used up and the second plug-in, plus the screen-off after it, would
            // open a lock if the switch allowed one.
            battery(i < 2 ? BATTERY_STATUS_DISCHARGING : BATTERY_STATUS_CHARGING);
            battery(BATTERY_STATUS_DISCHARGING);
            battery(i < 2 ? BATTERY_STATUS_DISCHARGING : BATTERY_STATUS_CHARGING);
            screenOff();
            // The key is the failure message, so a failing round names its switch.
            assertNull(keys[i], nextStarted());
            // Switched back on so that only one switch is off in each round.
            PreferenceUtils.putValue(app, keys[i], true);
        }
    }

    @Test
    public void killRunningProcessesEndsListedProcesses() throws Exception {
        Host.installApp("com.running.app", "Running", 777);
        service.get().killRunningProcesses(app);
        // Polls up to 50 times at 100 ms, as the kill may be recorded after killRunningProcesses
        // returns.
        for (int i = 0; i < 50 && Host.lastKilledPackage() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("com.running.app", Host.lastKilledPackage());
    }

    /**
     * Idling runs the receivers the broadcast reached before the caller asserts.
     */
    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
    }

    private void battery(int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Battery broadcasts here carry only temperature and status, no level.
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Takes the oldest recorded start out of the shadow queue, or null when none is left, so
        // each call sees a new start.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks the lock class and channel, then that no second activity was queued; the intent is
     * returned so a test can start that lock.
     */
    private Intent assertLock(Class<?> lockClass, String channel) {
        Intent lock = nextStarted();
        assertEquals(lockClass.getName(), lock.getComponent().getClassName());
        assertEquals(channel, lock.getStringExtra(NewSimpleLockActivity.EXTRA_CHANNEL));
        assertNull(nextStarted());
        return lock;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
