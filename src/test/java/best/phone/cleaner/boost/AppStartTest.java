/*
 * Host.start supplies services, memory and storage before the splash is built; the main looper is
 * then advanced 5 s so delayed work posted by the splash runs, and the next started activity must
 * be MainActivity with the splash finishing. MainActivity is built from that intent, given 8 s,
 * its visible texts printed, and its RAM and storage figures checked for a percent and a "used /
 * total" form.
 */
package best.phone.cleaner.boost;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import best.phone.cleaner.boost.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, and the README's start: the launcher runs its splash out and leads to the main page,
 * whose activity and screen texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashLeadsToMainPageWithRamAndStorageFigures() {
        // Must run before any activity is built, so the service bindings and the memory and
        // storage figures exist when the screens read them.
        Host.start();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Built from the intent the splash started, so MainActivity gets whatever extras the
        // splash put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        printScreen(main);
        // The pattern accepts any whole number before "%", so the test does not depend on the
        // exact figures Host sets.
        assertTrue(text(main, R.id.ram_percent).matches("\\d+%"));
        assertTrue(text(main, R.id.storage_percent).matches("\\d+%"));
        assertTrue(text(main, R.id.ram_use).contains(" / "));
        assertTrue(text(main, R.id.storage_use).contains(" / "));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void printScreen(Activity activity) {
        System.out.println("Showing: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so only what a
        // user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; the check is on TextView, so buttons and other TextView
        // subclasses print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
