/*
 * Writes files of known sizes into the app's cache, files and external directories, or adds other
 * apps' caches through Host, then runs JunkFilesScanActivity until its clean button is enabled and
 * checks the rows, the totals, the memory extra handed to JunkCleanResultActivity and which files
 * are still there. setUp clears JunkScanner's static instance by reflection before Host.start, so
 * every test scans from scratch. waitFor both advances the main looper and sleeps, letting
 * background scan and clean work and the screen updates posted from it move on together. The last
 * two tests drive CleanerService directly and scan again after a clean.
 */
package best.phone.cleaner.boost.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import best.phone.cleaner.boost.Host;
import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.model.JunkInfo;
import best.phone.cleaner.boost.service.CleanerService;
import best.phone.cleaner.boost.utils.JunkScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: junk files in the app's storage are scanned, picked, cleaned and shown; nothing found;
 * a scan asked for while one runs or while the last one holds starts no other.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // JunkScanner is one per process and would keep an earlier test's context and results.
        Field instance = JunkScanner.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Static field, so the target object is null; the next getInstance call builds a new
        // scanner.
        instance.set(null, null);
        app = Host.start();
    }

    @Test
    @Config(qualifiers = "h2000dp") // every row of the list on screen
    public void foundFilesArePickedCleanedAndShown() throws Exception {
        // Sizes are 1, 2, 4, 3, 5 and 8 KB; the scan counts all but notes.txt, 1 + 2 + 4 + 3 + 5 =
        // 15.0 KB.
        File cache = make(app.getCacheDir(), "c.dat", 1024);
        File temp = make(app.getExternalFilesDir(null), "A.TEMP", 2048);
        File log = make(app.getExternalFilesDir(null), "b.log", 4096);
        File thumb = make(app.getFilesDir(), ".thumbnails/t.jpg", 3072);
        File apk = make(app.getFilesDir(), "old.apk", 5120);
        File other = make(app.getFilesDir(), "notes.txt", 8192);

        final JunkFilesScanActivity scan = Robolectric.buildActivity(JunkFilesScanActivity.class).setup().get();
        waitFor(() -> scan.findViewById(R.id.junk_clean_btn).isEnabled());
        assertEquals("15.0 KB", text(scan, R.id.junk_scan_size) + " " + text(scan, R.id.junk_scan_unit));
        // The app's own cache is listed as one row under the app's name with its 1.0 KB.
        assertEquals("1.0 KB", text(row(scan, "Phone Cleaner"), R.id.junk_item_size));
        assertEquals("5.0 KB", text(row(scan, "old.apk"), R.id.junk_item_size));
        // The log is dropped and the installation package, unpicked at first, is picked.
        row(scan, "b.log").performClick();
        row(scan, "old.apk").performClick();
        // Picked starts at 15 − 5 (unpicked apk) = 10 KB; dropping the 4 KB log gives 6 and
        // picking the apk adds 5, so 11.0 KB.
        assertEquals("Clean 11.0 KB", text(scan, R.id.junk_clean_btn));
        scan.findViewById(R.id.junk_clean_btn).performClick();

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(JunkCleanResultActivity.class.getName(), next.getComponent().getClassName());
        // 11 KB in bytes: 11 × 1024 = 11264.
        assertEquals(11264L, next.getLongExtra("memory", 0));
        final JunkCleanResultActivity result = Robolectric.buildActivity(JunkCleanResultActivity.class, next).setup().get();
        // The picked temp and apk files are removed by background work, so this waits on the file
        // system.
        waitFor(() -> !temp.exists() && !apk.exists());
        // Twelve seconds cover the result animation; by then cache and thumbnail are gone too,
        // while the unpicked log and the unlisted notes stay.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertFalse(cache.exists() || thumb.exists());
        assertTrue(log.exists() && other.exists());
        assertEquals("11.0 KB", text(result, R.id.junk_clean_title) + " " + text(result, R.id.junk_clean_unit));
        assertEquals(View.VISIBLE, result.findViewById(R.id.junk_result_ll).getVisibility());
        assertEquals("11.0 KB", text(result, R.id.result_mem_title_tv) + " " + text(result, R.id.memory_unit));
    }

    @Test
    public void otherAppsCachesAreListedAndCounted() {
        // Other apps' caches of 4 and 2 KB are listed by app name and add up to 6144 bytes on
        // clean.
        Host.installAppWithCache("com.example.maps", "Maps", 4096);
        Host.installAppWithCache("com.example.news", "News", 2048);
        final JunkFilesScanActivity scan = Robolectric.buildActivity(JunkFilesScanActivity.class).setup().get();
        waitFor(() -> scan.findViewById(R.id.junk_clean_btn).isEnabled());
        assertEquals("4.0 KB", text(row(scan, "Maps"), R.id.junk_item_size));
        assertEquals("2.0 KB", text(row(scan, "News"), R.id.junk_item_size));
        scan.findViewById(R.id.junk_clean_btn).performClick();
        assertEquals(6144L, shadowOf(scan).getNextStartedActivity().getLongExtra("memory", 0));
    }

    @Test
    public void nothingFoundShowsCleanComplete() {
        final JunkFilesScanActivity scan = Robolectric.buildActivity(JunkFilesScanActivity.class).setup().get();
        waitFor(() -> scan.findViewById(R.id.junk_clean_btn).isEnabled());
        // With nothing found the empty view shows, yet the button still leads to the result.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.junk_scan_empty).getVisibility());
        scan.findViewById(R.id.junk_clean_btn).performClick();

        Intent next = shadowOf(scan).getNextStartedActivity();
        // No memory extra at all, not a zero, when nothing was found.
        assertFalse(next.hasExtra("memory"));
        JunkCleanResultActivity result = Robolectric.buildActivity(JunkCleanResultActivity.class, next).setup().get();
        assertEquals("Clean complete", text(result, R.id.junk_clean_complete));
        // After six seconds the result layout shows the done text.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, result.findViewById(R.id.junk_result_ll).getVisibility());
        assertEquals("Junk files have been cleaned", text(result, R.id.has_done_tv));
    }

    @Test
    public void scanIsNotRepeatedWhileItRunsOrWhileItsResultHolds() throws Exception {
        make(app.getFilesDir(), "a.log", 1024);
        CleanerService service = Robolectric.setupService(CleanerService.class);
        // Binding to CleanerService now hands out this same instance's binder, so the scan screen
        // later shares its state.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CleanerService.class),
                new ComponentName(app, CleanerService.class), service.onBind(null));
        // An array so the anonymous listener can count into it.
        final int[] finished = {0};
        service.setListener(new CleanerService.ScanListener() {
            @Override
            public void onScanProgress(JunkInfo junk, int status) {
            }

            @Override
            public void onScanFinish() {
                finished[0]++;
            }

            @Override
            public void onCleanProgress(JunkInfo junk, int status) {
            }

            @Override
            public void onCleanFinish() {
            }
        });
        service.startCacheScan();
        // Called twice at once; only one scan may run and finish.
        service.startCacheScan();
        waitFor(() -> finished[0] > 0);
        // Twenty rounds of 50 ms looper time plus 20 ms sleep give any second scan time to finish
        // before the count is checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(1, finished[0]);

        // Within the interval the scan screen ends at once with the groups held, found no more.
        make(app.getFilesDir(), "b.log", 2048);
        JunkFilesScanActivity scan = Robolectric.buildActivity(JunkFilesScanActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Scan complete", text(scan, R.id.junk_scan_status));
        // Only a.log's 1.0 KB is shown; b.log's 2 KB is left out, so no new scan ran.
        assertEquals("1.0 KB", text(scan, R.id.junk_scan_size) + " " + text(scan, R.id.junk_scan_unit));
    }

    @Test
    public void scanRightAfterACleanListsWhatTheCleanLeft() throws Exception {
        make(app.getFilesDir(), "crash.LOG", 1024);
        // Found together these two files make 3.0 KB; the log is unpicked below, so only the temp
        // file is cleaned.
        File temp = make(app.getFilesDir(), "t.tmp", 2048);
        JunkFilesScanActivity scan = Robolectric.buildActivity(JunkFilesScanActivity.class).setup().get();
        waitFor(() -> scan.findViewById(R.id.junk_clean_btn).isEnabled());
        row(scan, "crash.LOG").performClick();
        scan.findViewById(R.id.junk_clean_btn).performClick();
        Robolectric.buildActivity(JunkCleanResultActivity.class, shadowOf(scan).getNextStartedActivity()).setup();
        waitFor(() -> !temp.exists());

        JunkFilesScanActivity again = Robolectric.buildActivity(JunkFilesScanActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.junk_clean_btn).isEnabled());
        // The next scan shows 1.0 KB rather than the 3.0 KB found before the clean, so results
        // held from before the clean are not reused.
        assertEquals("1.0 KB", text(again, R.id.junk_scan_size) + " " + text(again, R.id.junk_scan_unit));
        assertEquals("1.0 KB", text(row(again, "crash.LOG"), R.id.junk_item_size));
    }

    private static File make(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        // Needed for names with a subdirectory such as ".thumbnails/t.jpg".
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the length matters: size zero bytes.
            out.write(new byte[size]);
        }
        return file;
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 200 rounds, each advancing the looper 50 ms and sleeping 20 ms; the closing
        // assertTrue fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The list row whose name is name. */
    private static View row(Activity activity, String name) {
        ViewGroup list = activity.findViewById(R.id.junk_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rowName = list.getChildAt(i).findViewById(R.id.junk_item_name);
            // Children without a name view are skipped; the first exact match wins.
            if (rowName != null && name.contentEquals(rowName.getText())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test instead of returning null.
        throw new AssertionError("no row " + name);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
