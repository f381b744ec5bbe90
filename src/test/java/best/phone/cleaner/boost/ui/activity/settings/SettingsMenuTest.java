/*
 * Opens MainActivity's SettingMenuView, compares its item titles with the main_menu_settings array
 * and clicks items by index, building whatever activity each one started through open(). The
 * remaining tests click the settings, smart locker, feedback, app manager and rate-us views and
 * read the results through the statically imported PreferenceUtils. idle() advances the main
 * looper 300 ms after clicks so hiding the menu and any posted work finish before the checks.
 * started() takes the next recorded start out of the shadow queue, so each check sees only the
 * latest click.
 */
package best.phone.cleaner.boost.ui.activity.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import best.phone.cleaner.boost.Host;
import best.phone.cleaner.boost.MainActivity;
import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.applock.OpenAppLockListActivity;
import best.phone.cleaner.boost.cool.temperature.CpuTemperature;
import best.phone.cleaner.boost.dialog.RateUsDialog;
import best.phone.cleaner.boost.ui.activity.AppManagerActivity;
import best.phone.cleaner.boost.ui.activity.IgnoreListActivity;
import best.phone.cleaner.boost.ui.view.SettingMenuView;
import best.phone.cleaner.boost.widget.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static best.phone.cleaner.boost.utils.PreferenceUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the settings menu opens each screen; the screens write what the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    private Application app;

    @Before
    public void setUp() {
        app = Host.start();
    }

    @Test
    public void menuShowsItsItemsAndEachOpensItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingMenuView menu = main.findViewById(R.id.setting_menu_view);
        // The title's right button opens the menu.
        main.findViewById(R.id.main_title_right_button).performClick();
        idle();
        assertTrue(menu.isShown());
        List<String> titles = Arrays.asList(app.getResources().getStringArray(R.array.main_menu_settings));
        assertEquals(titles, titles(menu));
        // Indexed like the menu items 0 to 5; item 6 opens the rate dialog instead of a screen.
        Class<?>[] screens = {OpenAppLockListActivity.class, SettingsActivity.class, DeviceInfoActivity.class,
                AppManagerActivity.class, SmartLockerSettingsActivity.class, FeedbackActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(menu, i);
            // Each item click also hides the menu.
            assertFalse(menu.isShown());
            Activity screen = open();
            assertEquals(screens[i], screen.getClass());
            if (i == 2) {
                // Item 2 is device info; its RAM summary has the " / " form.
                assertTrue(summary(screen, R.id.pref_device_ram).contains(" / "));
            }
        }
        click(menu, 6);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateUsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A lock type without a lock screen: no smart locker; the items after it keep their screens.
        putValue(app, "ad_config_lock_type", "x");
        // A new menu is built after the change; it loses index 4, the smart locker, and item 4
        // then opens Feedback, item 5 before.
        SettingMenuView without = new SettingMenuView(main);
        List<String> expected = new ArrayList<>(titles);
        expected.remove(4);
        assertEquals(expected, titles(without));
        click(without, 4);
        assertEquals(FeedbackActivity.class, open().getClass());
    }

    @Test
    public void settingsSwitchesWriteTheUnitAndNotifications() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference temperature = settings.findViewById(R.id.pref_temperature);
        Preference notification = settings.findViewById(R.id.pref_notification);
        // Celsius and notifications are both on by default.
        assertTrue(temperature.isChecked() && notification.isChecked());
        temperature.performClick();
        notification.performClick();
        assertFalse(isCelsius(app));
        assertFalse(isNotificationEnabled(app));
        // The Fahrenheit choice reaches CpuTemperature's text, not just the stored flag.
        assertTrue(CpuTemperature.getInstance(app).getTemperatureText(app).endsWith("°F"));
        assertEquals(app.getString(R.string.temperature_unit_f), summary(settings, R.id.pref_temperature));

        // Opened again, the screen shows what was saved; switching back writes Celsius.
        Activity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        temperature = again.findViewById(R.id.pref_temperature);
        // Both switches come back off, as saved.
        assertFalse(temperature.isChecked() || ((Preference) again.findViewById(R.id.pref_notification)).isChecked());
        temperature.performClick();
        assertTrue(isCelsius(app));

        again.findViewById(R.id.pref_about).performClick();
        assertEquals(app.getString(R.string.app_name),
                ((TextView) open().findViewById(R.id.about_app_name_tv)).getText().toString());
        again.findViewById(R.id.pref_ignore).performClick();
        assertEquals(IgnoreListActivity.class, open().getClass());
    }

    @Test
    public void smartLockerSwitchesWriteBothLocksOfTheirPair() {
        // Only the simple lock is set off here, yet the screen-lock switch starts unchecked while
        // the charging switch starts checked.
        putValue(app, KEY_SIMPLE_LOCK, false);
        Activity locker = Robolectric.buildActivity(SmartLockerSettingsActivity.class).setup().get();
        Preference screen = locker.findViewById(R.id.pref_screen_lock);
        Preference charging = locker.findViewById(R.id.pref_charging_lock);
        assertFalse(screen.isChecked());
        assertTrue(charging.isChecked());
        screen.performClick();
        charging.performClick();
        // Turning the screen switch on writes both screen and simple locks; turning charging off
        // writes both battery and charging locks.
        assertTrue(isScreenLockEnabled(app) && isSimpleLockEnabled(app));
        assertFalse(isBatteryLockEnabled(app) || isChargingLockEnabled(app));
    }

    @Test
    public void feedbackRefusesEmptyTextAndMailsTheText() {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText box = feedback.findViewById(R.id.feedback_et);
        View send = feedback.findViewById(R.id.feedback_send_btn);
        // Only spaces count as empty: a toast shows and nothing is started.
        box.setText("   ");
        send.performClick();
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(started());

        box.setText(" Works well ");
        send.performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The text is sent trimmed, in a mailto SENDTO intent.
        assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checks on, the shadow refuses intents no activity resolves, so the send
        // fails and the no-email toast shows.
        shadowOf(app).checkActivities(true);
        send.performClick();
        assertEquals(app.getString(R.string.feedback_no_email_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appManagerListsInstalledAppAndTapAsksToUninstall() {
        Host.installApp("com.example.notes", "Notes", 0);
        Activity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.app_manager_list);
        View row = list.getChildAt(0);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.app_manager_name_tv)).getText().toString());
        row.performClick();
        Intent uninstall = started();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall request carries the package as a package: URI.
        assertEquals("package:com.example.notes", uninstall.getDataString());
    }

    @Test
    public void rateUsOpensTheStoreAndStopsAskingOnceRated() {
        Activity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        setLastBoostTime(app, System.currentTimeMillis());
        // A recorded boost makes the dialog due.
        assertTrue(shouldShowRateDialog(app));
        RateUsDialog later = new RateUsDialog(host);
        later.show();
        // Showing the dialog alone turns the check off.
        assertFalse(shouldShowRateDialog(app));
        later.findViewById(R.id.rate_us_later_btn).performClick();
        assertFalse(later.isShowing());
        assertNull(started());

        // Resetting the stored show time to 0 makes the dialog due again.
        setRateDialogShowTime(app, 0L);
        assertTrue(shouldShowRateDialog(app));
        RateUsDialog rate = new RateUsDialog(host);
        rate.show();
        rate.findViewById(R.id.rate_us_rate_btn).performClick();
        assertFalse(rate.isShowing());
        Intent store = started();
        // Rating opens the store page for this package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        setRateDialogShowTime(app, 0L);
        // After rating, even a reset show time no longer brings the dialog back.
        assertFalse(shouldShowRateDialog(app));
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity last asked for and checks that it stays open. */
    @SuppressWarnings("unchecked")
    private Activity open() throws Exception {
        Intent intent = started();
        // The class comes from the recorded intent, so open() builds whichever screen the click
        // asked for.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        // After idling the screen must still be open, so a screen that ends itself at once fails
        // here.
        assertFalse(activity.isFinishing());
        return activity;
    }

    private static void click(SettingMenuView menu, int item) {
        ((ViewGroup) menu.findViewById(R.id.menu_area)).getChildAt(item).performClick();
        idle();
    }

    private static List<String> titles(SettingMenuView menu) {
        ViewGroup area = menu.findViewById(R.id.menu_area);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < area.getChildCount(); i++) {
            // Each item's title is its first child.
            titles.add(((TextView) ((ViewGroup) area.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return titles;
    }

    private static String summary(Activity activity, int preference) {
        // The summary is the pref_summary_tv inside the given preference view.
        return ((TextView) activity.findViewById(preference).findViewById(R.id.pref_summary_tv)).getText().toString();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
