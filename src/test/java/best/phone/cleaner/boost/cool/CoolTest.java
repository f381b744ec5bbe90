/*
 * Robolectric checks of battery temperature: ACTION_BATTERY_CHANGED broadcasts carry the
 * temperature in tenths of a degree Celsius while ControlService runs, and cool pushes are read as
 * CoolResultActivity starts in the application's started-activity queue. The tests cover the main
 * page's warning, one push for a hot battery, the cooler stopping an app and hiding the warning,
 * the rules for a push, and the Celsius/Fahrenheit switch. Overlay drawing is allowed, and the
 * service is created in setUp and destroyed in tearDown.
 */
package best.phone.cleaner.boost.cool;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import best.phone.cleaner.boost.Host;
import best.phone.cleaner.boost.MainActivity;
import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.service.ControlService;
import best.phone.cleaner.boost.ui.activity.settings.SettingsActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the battery temperature, the main page's warning, the cool push and the cooler. */
@RunWith(RobolectricTestRunner.class)
public class CoolTest {
    private Application app;
    private ServiceController<ControlService> service;

    @Before
    public void setUp() {
        app = Host.start();
        // Overlay drawing is allowed for every test.
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(ControlService.class).create();
    }

    @After
    public void tearDown() {
        // Destroying the service keeps it from outliving this test.
        service.destroy();
    }

    @Test
    public void hotBatteryWarnsAndPushesCoolerOnceWhichCoolsAndHidesWarning() throws Exception {
        Host.installApp("com.hot.app", "Hot", 4242);
        // 450, 452 and 455 are 45.0, 45.2 and 45.5 °C; three hot readings still lead to a single
        // push.
        battery(450);
        battery(452);
        battery(455);
        List<Intent> pushes = coolPushes();
        assertEquals(1, pushes.size());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView warning = main.get().findViewById(R.id.warn_temp_tv);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("CPU overheated: 45°C", warning.getText().toString());

        Activity cool = Robolectric.buildActivity(CoolResultActivity.class, pushes.get(0)).setup().get();
        assertEquals("45°C", text(cool, R.id.cool_temperature_tv));
        // Waits up to 50 rounds of 100 ms while the state text still begins with "Cooling".
        for (int i = 0; i < 50 && text(cool, R.id.cool_state_tv).startsWith("Cooling"); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("com.hot.app", Host.lastKilledPackage());
        assertEquals("Cooled 1 apps", text(cool, R.id.cool_state_tv));
        // Cooling records its time, so after pause().resume() the warning is hidden.
        main.pause().resume();
        assertEquals(View.GONE, warning.getVisibility());
    }

    /** The push needs 40°C, the notification switch and no recent cooling; the push reads the
     * temperature that the broadcast before it kept. */
    @Test
    public void coolPushRules() {
        // 399 is 39.9 °C, under the 40 °C minimum.
        battery(399);
        battery(399);
        assertEquals(0, coolPushes().size());
        PreferenceUtils.setNotificationEnabled(app, false);
        // 40.0 °C is hot enough, but notifications are off.
        battery(400);
        battery(400);
        assertEquals(0, coolPushes().size());
        PreferenceUtils.setNotificationEnabled(app, true);
        // A cooling just now blocks the push.
        PreferenceUtils.setCoolTime(app, System.currentTimeMillis());
        battery(400);
        assertEquals(0, coolPushes().size());
        // Cooling exactly COOL_INTERVAL ago allows it; only one broadcast is needed because the
        // previous 400 is already kept.
        PreferenceUtils.setCoolTime(app, System.currentTimeMillis() - PreferenceUtils.COOL_INTERVAL);
        battery(400);
        assertEquals(1, coolPushes().size());
    }

    @Test
    public void temperatureSwitchChangesUnitOfWarning() {
        battery(450);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View unitSwitch = settings.findViewById(R.id.pref_temperature);
        // One tap switches to Fahrenheit: 45 °C × 9/5 + 32 = 113 °F.
        unitSwitch.performClick();
        assertTrue(((TextView) unitSwitch.findViewById(R.id.pref_summary_tv)).getText().toString().contains("°F"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("CPU overheated: 113°F", text(main.get(), R.id.warn_temp_tv));
        unitSwitch.performClick();
        // After switching back, pause().resume() makes the page show Celsius again.
        main.pause().resume();
        assertEquals("CPU overheated: 45°C", text(main.get(), R.id.warn_temp_tv));
    }

    private void battery(int tenthsCelsius) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius);
        intent.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        app.sendBroadcast(intent);
        // Idling delivers the broadcast before the caller looks for pushes.
        shadowOf(getMainLooper()).idle();
    }

    private List<Intent> coolPushes() {
        List<Intent> pushes = new ArrayList<>();
        // Drains the whole queue, so any other started activities are dropped, not kept for later
        // calls.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(CoolResultActivity.class.getName())) {
                pushes.add(i);
            }
        }
        return pushes;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
