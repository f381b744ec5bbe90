/*
 * Runs the boost flow against apps installed through Host: scan() opens BoostScanActivity through
 * its static start and waits for the scan to end, boost() taps the button, checks the kill list
 * and memory extras it hands on and builds BoostResultActivity from that intent, and ended() waits
 * for the result's kill list to drain before reading Host's last killed package. In these
 * assertions each installed app counts as 10.0 MB, so two apps give 20.0 MB. The ignore-list test
 * first writes an ignored package through IgnoreListActivity and then checks that the scan leaves
 * it out.
 */
package best.phone.cleaner.boost.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import best.phone.cleaner.boost.Host;
import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.cool.CoolResultActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the boost scan lists the running processes, the boost ends the checked ones and the
 * result shows the freed memory; the ignore list keeps apps out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {

    private Application app;

    @Before
    public void setUp() {
        // Host.start gives each test a fresh application with no installed apps unless the test
        // adds them.
        app = Host.start();
    }

    @Test
    public void runningProcessesAreListedBoostedAndEnded() throws Exception {
        Host.installApp("com.example.one", "One", 101);
        Host.installApp("com.example.two", "Two", 102);
        BoostScanActivity scan = scan();
        RecyclerView list = scan.findViewById(R.id.boost_process_list);
        // Exactly the two installed apps, nothing of the app itself.
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            // Rows come in install order here, and every row starts checked.
            assertEquals(i == 0 ? "One" : "Two", text(row, R.id.process_name));
            assertEquals("10.0 MB", text(row, R.id.process_memory));
            assertNotNull(((ImageView) row.findViewById(R.id.process_icon)).getDrawable());
            assertTrue(((CheckBox) row.findViewById(R.id.process_check)).isChecked());
        }
        // Size and unit sit in two views; joined they read 2 × 10.0 MB.
        assertEquals("20.0 MB", text(scan, R.id.boost_scan_size_tv) + " " + text(scan, R.id.boost_scan_unit_tv));

        BoostResultActivity result = boost(scan, 2);
        // After 600 ms the animated size already shows the full 20.0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("20.0", text(result, R.id.boost_anim_size_tv));
        // Two.package is last in the kill list, so it is the last one ended.
        assertEquals("com.example.two", ended(result));
        // Three more seconds let the result header and the junk-clean guide appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("20.0 MB", text(result, R.id.result_mem_title_tv) + " " + text(result, R.id.memory_unit));
        assertEquals(View.VISIBLE, result.findViewById(R.id.guide_junk_clean).getVisibility());

        // Buttons and screens are paired by index: cooler, ignore list, boost again, junk clean.
        int[] buttons = {R.id.open_func_cooler, R.id.open_func_ignorelist, R.id.open_func_boost, R.id.open_func_junk_clean};
        Class<?>[] screens = {CoolResultActivity.class, IgnoreListActivity.class, BoostScanActivity.class, JunkFilesScanActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            result.findViewById(buttons[i]).performClick();
            // Each start is taken out of the queue, so every round sees only what its own click
            // started.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void ignoredAndUncheckedAppsAreNotEnded() throws Exception {
        Host.installApp("com.example.one", "One", 101);
        Host.installApp("com.example.two", "Two", 102);
        Host.installApp("com.example.three", "Three", 103);
        IgnoreListActivity ignore = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        // Idling lets the app list fill before its rows are read.
        shadowOf(getMainLooper()).idle();
        RecyclerView apps = ignore.findViewById(R.id.ignore_app_list);
        // Of One, Two and Three the row at index 1 must be Three.
        View threeRow = apps.getChildAt(1);
        assertEquals("Three", text(threeRow, R.id.ignore_app_name));
        threeRow.performClick();
        // One tap puts exactly that package on the ignore list.
        assertEquals(Collections.singleton("com.example.three"), PreferenceUtils.getIgnoreList(app));
        ignore.finish();

        BoostScanActivity scan = scan();
        RecyclerView list = scan.findViewById(R.id.boost_process_list);
        // Three is ignored, so only One and Two are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping a row toggles its check; unchecking Two leaves 10.0 picked.
        list.getChildAt(1).performClick();
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.process_check)).isChecked());
        assertEquals("10.0", text(scan, R.id.boost_scan_size_tv));
        BoostResultActivity result = boost(scan, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // Only One was checked, so One is the package ended.
        assertEquals("com.example.one", ended(result));
    }

    @Test
    public void withNoProcessThePlainResultShows() throws Exception {
        BoostScanActivity scan = scan();
        // With no app installed the status shows the boost_scan_none string.
        assertEquals(app.getString(R.string.boost_scan_none), text(scan, R.id.boost_scan_status_tv));
        scan.findViewById(R.id.boost_btn).performClick();
        Intent next = shadowOf(scan).getNextStartedActivity();
        // Nothing was found, so the handed-on memory is 0.
        assertEquals(0, next.getLongExtra("memory", 0));
        BoostResultActivity result = Robolectric.buildActivity(BoostResultActivity.class, next).setup().get();
        // After 4 s the plain done text shows and the memory text stays hidden; nothing was
        // killed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, result.findViewById(R.id.has_done_tv).getVisibility());
        assertEquals(View.INVISIBLE, result.findViewById(R.id.memory_text).getVisibility());
        assertNull(Host.lastKilledPackage());
    }

    /** The Boost entry's start, run until the scan has ended. */
    private BoostScanActivity scan() throws InterruptedException {
        // Null extras here; the started intent is then taken from the shadow application and used
        // to build the screen.
        BoostScanActivity.start(app, null, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        BoostScanActivity scan = Robolectric.buildActivity(BoostScanActivity.class, intent).setup().get();
        View button = scan.findViewById(R.id.boost_btn);
        // Up to 100 tries of 10 ms, idling the main looper each time so results posted back from
        // the scan are applied; an enabled button marks the end of the scan.
        for (int i = 0; i < 100 && !button.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(button.isEnabled());
        return scan;
    }

    /** Taps boost and opens the result with the checked processes it hands over. */
    private BoostResultActivity boost(BoostScanActivity scan, int checked) {
        scan.findViewById(R.id.boost_btn).performClick();
        Intent next = shadowOf(scan).getNextStartedActivity();
        ArrayList<?> killList = next.getParcelableArrayListExtra("boost_kill_list");
        assertEquals(checked, killList.size());
        // Multiplication binds tighter than the shift, so this is (checked × 10) << 20 bytes: for
        // 2 checked, 20 MB = 20971520.
        assertEquals(checked * 10L << 20, next.getLongExtra("memory", 0));
        return Robolectric.buildActivity(BoostResultActivity.class, next).setup().get();
    }

    /** Waits for the kill thread to end its list; the package it ended last. */
    private static String ended(BoostResultActivity result) throws InterruptedException {
        // Up to 200 tries of 10 ms without idling the looper; the list empties as the kill thread
        // works through it.
        for (int i = 0; i < 200 && !result.boostKillList.isEmpty(); i++) {
            Thread.sleep(10);
        }
        return Host.lastKilledPackage();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a TextView inside a list row rather than in the activity.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
