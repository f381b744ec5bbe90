/*
 * Robolectric checks of MainActivity on the device that Host.start prepares: the RAM and storage
 * figures, the score with its colour and progress arc, the temperature warning, "optimize all"
 * through its result page and back, the back-press rules, and the score and boost-due rules in
 * ScoreUtils and PreferenceUtils. Each test opens the activity through open() or its own
 * controller, then uses run() to advance both the real clock and the paused main looper, because
 * the scan also works on a background thread. The fields ctx, controller and main are shared by
 * the helpers, so main must be set before text(), assertScore() or assertOpens() is called.
 */
package best.phone.cleaner.boost;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import best.phone.cleaner.boost.applock.manager.AppLockDao;
import best.phone.cleaner.boost.cool.manager.CoolManager;
import best.phone.cleaner.boost.dialog.RateUsDialog;
import best.phone.cleaner.boost.ui.activity.BoostScanActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.utils.ScoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the main page's figures, "optimize all" to its result page and back, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    /**
     * Context returned by Host.start; used for preferences, strings and colours.
     */
    private Context ctx;
    /**
     * Set by open() or directly in a test; pause() and resume() on it make the activity re-read
     * its preferences.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The activity under test; every view lookup in the helpers goes through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ctx = Host.start(); // 4 GB RAM and 4 GB storage, each 75 % in use
        // AppLockDao keeps a static instance; clearing it here keeps a dao from an earlier test
        // out of this one.
        Field dao = AppLockDao.class.getDeclaredField("instance");
        dao.setAccessible(true);
        dao.set(null, null);
    }

    @Test
    public void mainPageShowsFiguresScoreAndTemperatureWarning() {
        // The temperature is set before the activity opens, so its first resume already reads 45.
        CoolManager.getInstance(ctx).updateTemperature(45);
        open();
        assertEquals("75%", text(R.id.ram_percent));
        assertEquals("3.0 GB / 4.0 GB", text(R.id.ram_use));
        assertEquals("75%", text(R.id.storage_percent));
        assertEquals("3.0 GB / 4.0 GB", text(R.id.storage_use));
        assertScore(63, R.color.score_color_normal); // boost due: 100 - 10 - 17 - 10
        assertEquals("CPU overheated: 45°C", text(R.id.warn_temp_tv));
        assertTrue(main.findViewById(R.id.warn_temp_tv).isShown());

        // Marking cooling and boosting as just done should hide the warning and lift the boost
        // deduction; pause().resume() makes the page read them again.
        PreferenceUtils.setCoolTime(ctx, System.currentTimeMillis());
        PreferenceUtils.setLastBoostTime(ctx, System.currentTimeMillis());
        controller.pause().resume();
        // Three seconds of clock and looper time let the refreshed figures settle before they are
        // read.
        run(3000);
        assertEquals(View.GONE, main.findViewById(R.id.warn_temp_tv).getVisibility());
        // Once no boost is due, the score leaves the normal band and is drawn in
        // center_button_text.
        assertScore(90, R.color.center_button_text);
    }

    @Test
    public void optimizeAllEndsProcessesShowsResultAndReturns() {
        Host.installApp("com.whatsapp", "WhatsApp", 4242);
        // Built without visible(), so the scan animation has not yet played and the boost button
        // still refuses taps.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        main = controller.get();
        View boost = main.findViewById(R.id.boost_button);
        assertFalse(boost.performClick()); // no taps while the scan animation runs
        controller.visible(); // its idle plays the scan animation out
        run(1000);
        assertTrue(boost.performClick());
        main.onBackPressed(); // ignored while optimizing
        // Ten seconds covers the whole optimization; the zero toast count shows that the back
        // press above did not reach the exit logic.
        run(10000);
        assertEquals(0, ShadowToast.shownToastCount());

        assertTrue(text(R.id.optimize_memory_text).startsWith("683 KB")); // 10 MB / 15
        assertEquals("1 background processes stopped", text(R.id.optimize_process_text));
        assertEquals("1 apps optimized", text(R.id.optimize_app_text));
        // The result page's score shows 100 after optimizing.
        assertEquals("100", text(R.id.score));
        assertTrue(PreferenceUtils.getLastBoostTime(ctx) > 0);
        // Only WhatsApp is installed, so it is the package that Host records as stopped.
        assertEquals("com.whatsapp", Host.lastKilledPackage());
        assertEquals(View.VISIBLE, main.findViewById(R.id.optimize_all_result).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_page).getVisibility());
        assertTrue(text(R.id.app_lock_des).startsWith("1 apps"));
        // Each assertOpens consumes the next started activity, so every click is checked against
        // the intent that it started.
        assertOpens(R.id.open_func_boost, "BoostScanActivity");
        assertOpens(R.id.open_func_cooler, "CoolResultActivity");
        assertOpens(R.id.open_func_junk_clean, "JunkFilesScanActivity");
        assertOpens(R.id.open_app_lock_tv, "OpenAppLockListActivity");

        // The left title button leaves the result page; two seconds let the page switch and the
        // rate dialog appear.
        main.findViewById(R.id.main_title_left_button).performClick();
        run(2000);
        assertEquals(View.GONE, main.findViewById(R.id.optimize_all_result).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_page).getVisibility());
        assertEquals("Phone Cleaner", text(R.id.main_title_text));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateUsDialog);
        assertFalse(PreferenceUtils.shouldShowRateDialog(ctx)); // shown now: not again today
    }

    @Test
    public void optimizeAllAfterTheBoostScreenCountsTheNewScan() {
        Host.installApp("com.whatsapp", "WhatsApp", 4242);
        Host.installApp("com.viber.voip", "Viber", 4243);
        open();
        // Opening the boost screen and coming back must leave a scan result that the later
        // "optimize all" counts.
        main.findViewById(R.id.boost_entry_layout).performClick();
        // The main activity is paused before the boost screen is built, as in a real activity
        // start.
        controller.pause();
        ActivityController<BoostScanActivity> boost =
                Robolectric.buildActivity(BoostScanActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        run(1000);
        boost.pause(); // back
        controller.resume();
        // Stop and destroy come only after the main activity has resumed, as in a real back
        // navigation.
        boost.stop().destroy();
        run(1000);
        main.findViewById(R.id.boost_button).performClick();
        run(10000);
        // Both installed apps are counted, not only the one from the main page's own scan.
        assertEquals("2 background processes stopped", text(R.id.optimize_process_text));
        assertTrue(PreferenceUtils.getLastBoostTime(ctx) > 0);
    }

    @Test
    public void backClosesMenuThenAsksBeforeExit() {
        open();
        // The right title button opens the settings menu.
        main.findViewById(R.id.main_title_right_button).performClick();
        run(500);
        assertTrue(main.findViewById(R.id.setting_menu_view).isShown());
        // The first back press only closes the menu and shows no toast.
        main.onBackPressed();
        assertFalse(main.findViewById(R.id.setting_menu_view).isShown());
        assertEquals(0, ShadowToast.shownToastCount());

        // With the menu closed, a back press shows the exit toast instead of finishing.
        main.onBackPressed();
        assertEquals(ctx.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
        run(3100);
        main.onBackPressed(); // the 3 s are over: the toast again
        assertEquals(2, ShadowToast.shownToastCount());
        // 2.5 s after the second toast the next press is still inside the window, and waiting
        // alone has not finished the activity.
        run(2500);
        assertFalse(main.isFinishing());
        main.onBackPressed(); // within 3 s
        assertTrue(main.isFinishing());
    }

    @Test
    public void scoreBandsAndWhenABoostIsDue() {
        assertTrue(PreferenceUtils.shouldBoost(ctx)); // never boosted
        assertEquals(63, ScoreUtils.computeScore(ctx, 70, 80));
        assertEquals(40, ScoreUtils.computeScore(ctx, 100, 100)); // RAM at most 30, storage 20
        assertEquals(90, ScoreUtils.computeScore(ctx, 30, 40));
        long now = System.currentTimeMillis();
        // The last boost is one minute short of BOOST_INTERVAL ago, so no boost is due yet.
        PreferenceUtils.setLastBoostTime(ctx, now - PreferenceUtils.BOOST_INTERVAL + 60000);
        assertFalse(PreferenceUtils.shouldBoost(ctx));
        assertEquals(88, ScoreUtils.computeScore(ctx, 100, 80)); // RAM not counted
        assertEquals(100, ScoreUtils.computeScore(ctx, 100, 50));
        // Exactly BOOST_INTERVAL ago already counts as due, so the boundary is inclusive.
        PreferenceUtils.setLastBoostTime(ctx, now - PreferenceUtils.BOOST_INTERVAL);
        assertTrue(PreferenceUtils.shouldBoost(ctx));
    }

    private void open() {
        // setup() runs create through visible, so the scan animation starts; the eight seconds let
        // it finish before the buttons are tapped.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        run(8000);
    }

    /** Lets the main looper and the scan's background thread run for ms of clock time. */
    private static void run(long ms) {
        // Each 100 ms step sleeps 5 ms of real time so the background thread can progress, then
        // moves the looper clock 100 ms; run(1000) is 10 steps and about 50 ms of real sleep, and
        // any ms from 1 to 100 still makes one step.
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of silently cutting the wait short.
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void assertScore(int score, int colour) {
        TextView scoreText = main.findViewById(R.id.score);
        assertEquals(String.valueOf(score), scoreText.getText().toString());
        assertEquals(ctx.getColor(colour), scoreText.getCurrentTextColor());
        // A fresh Canvas records what is drawn on it; arc 1 is the second arc drawn, and its sweep
        // must be the score's share of 360 degrees, for example 63 gives 226.8.
        Canvas canvas = new Canvas();
        main.findViewById(R.id.memory_progress).draw(canvas);
        assertEquals(360f * score / 100, shadowOf(canvas).getDrawnArc(1).sweepAngle, 0.01f);
    }

    private void assertOpens(int button, String activity) {
        main.findViewById(button).performClick();
        // The started intent's class name must end with the given simple name; it throws if the
        // click started nothing.
        assertTrue(shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName().endsWith(activity));
    }

    private String text(int id) {
        // The id must belong to a TextView, or the cast throws.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
