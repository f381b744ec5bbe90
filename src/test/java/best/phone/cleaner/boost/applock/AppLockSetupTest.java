/*
 * Robolectric checks of app-lock setup and entry: choosing apps, the usage-access detour, drawing
 * and confirming a pattern, the security question, the locked-app list, entering the pattern, and
 * the forgot-password path. Each screen is built from the intent that the previous one started,
 * through start(), which checks the target class and then lets background threads and the looper
 * settle. Results are read back from PreferenceUtils keys such as "app_lock_password", which holds
 * the drawn dots as digits, for example "0125". Static app-lock singletons are reset before and
 * after every test, and two apps are installed in setUp.
 */
package best.phone.cleaner.boost.applock;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import best.phone.cleaner.boost.Host;
import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.applock.manager.AppLockController;
import best.phone.cleaner.boost.applock.manager.AppLockDao;
import best.phone.cleaner.boost.applock.utils.AppLockUtils;
import best.phone.cleaner.boost.applock.view.PatternLockView;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: setting up app lock, entering it, and the pattern and forgot-password rules. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSetupTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The singletons outlive a test, so they are cleared before it as well as after it.
        Patterns.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        Host.installApp("com.whatsapp", "WhatsApp", 0);
        Host.installApp("com.example.notes", "Notes", 0);
        // The controller is created up front, so every test runs with it already bound to this
        // application.
        AppLockController.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        // Clearing again also stops the controller's timer so that it cannot run into the next
        // test.
        Patterns.resetSingletons();
    }

    @Test
    public void setUpLocksTheChosenAppsBehindAPatternAndAQuestion() {
        // Usage access starts out denied, so enabling the lock must go through the permission
        // path.
        usageAccess(AppOpsManager.MODE_IGNORED);
        AppLockUtils.openAppLock(app);
        OpenAppLockListActivity open = start(OpenAppLockListActivity.class, shadowOf(app).getNextStartedActivity());
        RecyclerView list = open.findViewById(R.id.app_list);
        assertEquals("WhatsApp", text(row(list, 0).findViewById(R.id.app_name)));
        View button = open.findViewById(R.id.open_app_lock_btn);
        // One app is preselected, so the button counts 1; tapping the second row raises it to 2.
        assertEquals(open.getString(R.string.app_lock_btn_des, 1), text(button));
        row(list, 1).performClick();
        assertEquals(open.getString(R.string.app_lock_btn_des, 2), text(button));

        click(open, R.id.open_app_lock_btn);
        positive();
        // Accepting the dialog sends the user to the usage-access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(open).getNextStartedActivity().getAction());
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews();
        // The last view added to the window manager is the permission hint shown over the settings
        // screen.
        assertTrue(windows.get(windows.size() - 1) instanceof AppLockOpenPermissionView);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Granting access and settling gives the background check time to notice and start the
        // password screen.
        Patterns.settle();
        SetPasswordActivity set = start(SetPasswordActivity.class, shadowOf(app).getNextStartedActivity());
        PatternLockView pattern = set.findViewById(R.id.patter_lock_view);
        // Dots 0, 1, 2 are the top row and 5 is the middle of the right column; the same pattern
        // drawn twice is saved as "0125".
        Patterns.draw(pattern, 0, 1, 2, 5);
        // One second lets the first draw's display clear before the confirmation draw.
        idle(1000);
        Patterns.draw(pattern, 0, 1, 2, 5);
        Patterns.settle();
        assertEquals("0125", saved("app_lock_password"));
        assertEquals("[com.example.notes, com.whatsapp]", lockedApps());
        // Saving the pattern finishes the app-choice screen and turns the lock switch on.
        assertTrue(open.isFinishing());
        assertTrue(PreferenceUtils.getBoolean(app, "app_lock_open_switch", false));

        SecuritySettingsActivity security = start(SecuritySettingsActivity.class, shadowOf(set).getNextStartedActivity());
        click(security, R.id.ll_questions);
        // Picks question index 2 from the dialog's list; the index is saved next to the answer.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        ((EditText) security.findViewById(R.id.input_answer)).setText("Paris");
        click(security, R.id.app_lock_save);
        assertEquals("Paris", saved("app_lock_security_question_answer"));
        assertEquals(2, PreferenceUtils.getInt(app, "app_lock_security_question_index", -1));

        AppLockListActivity locked = start(AppLockListActivity.class, shadowOf(security).getNextStartedActivity());
        list = locked.findViewById(R.id.app_list);
        assertEquals(locked.getString(R.string.app_lock_locked_count, 2), text(locked.findViewById(R.id.locked_apps_count)));
        // Tapping this row unchecks WhatsApp, and the saved set shrinks at once to Notes alone.
        row(list, 1).performClick();
        assertEquals("[com.example.notes]", lockedApps());
        click(locked, R.id.app_lock_settings_btn);
        assertEquals(AppLockSettingsActivity.class.getName(), started(locked));
    }

    @Test
    public void theLockedListShowsAndSavesOnlyTheSavedSetAfterAWhiteListLoad() {
        // Only Notes is saved as locked before the white list is loaded.
        PreferenceUtils.putStringSet(app, "app_lock_key", new HashSet<>(Collections.singleton("com.example.notes")));
        AppLockDao.getInstance(app).loadWhiteListApps(apps -> { }); // as a result page does
        Patterns.settle();
        AppLockListActivity locked = start(AppLockListActivity.class, new Intent(app, AppLockListActivity.class));
        RecyclerView list = locked.findViewById(R.id.app_list);
        assertEquals("Notes", text(row(list, 0).findViewById(R.id.app_name)));
        // The saved app is shown checked and the other unchecked, whatever the white-list load has
        // done.
        assertEquals(R.drawable.ic_check_box_black_24dp, icon(row(list, 0)));
        assertEquals(R.drawable.ic_check_box_outline_blank_black_24dp, icon(row(list, 1)));
        // Unchecking the only locked app saves an empty set, not a missing one.
        row(list, 0).performClick();
        assertEquals("[]", lockedApps());
    }

    @Test
    public void enteringTheRightPatternOpensTheLockedAppsAndAWrongOneIsShownWrongAndCleared() {
        PreferenceUtils.putValue(app, "app_lock_password", "0125");
        AppLockUtils.openAppLock(app);
        EnterPasswordActivity enter = start(EnterPasswordActivity.class, shadowOf(app).getNextStartedActivity());
        PatternLockView pattern = enter.findViewById(R.id.patter_lock_view);
        // The last dot differs from the stored "0125", so the view shows WRONG and no activity
        // starts.
        Patterns.draw(pattern, 0, 1, 2, 4);
        assertEquals(PatternLockView.WRONG, pattern.getViewMode());
        assertNull(shadowOf(enter).getNextStartedActivity());
        // After one second the view returns to CORRECT mode, ready for a new draw.
        idle(1000);
        assertEquals(PatternLockView.CORRECT, pattern.getViewMode());
        Patterns.draw(pattern, 0, 1, 2, 5);
        assertEquals(AppLockListActivity.class.getName(), started(enter));
        assertTrue(enter.isFinishing());
    }

    @Test
    public void aPatternUnderFourDotsIsTooShortAndTheSecondDrawMustMatchTheFirst() {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        PatternLockView pattern = set.findViewById(R.id.patter_lock_view);
        View tip = set.findViewById(R.id.password_tip);
        // Three dots are under the minimum of four, so the tip reports it and nothing becomes the
        // first pattern.
        Patterns.draw(pattern, 0, 1, 2);
        assertEquals(set.getString(R.string.app_lock_too_short), text(tip));
        idle(1000);
        // Four dots are taken as the first pattern, and the tip asks for confirmation.
        Patterns.draw(pattern, 0, 1, 2, 5);
        assertEquals(set.getString(R.string.app_lock_confirm_psd), text(tip));
        idle(1000);
        // A different second draw is reported as a mismatch and shown WRONG.
        Patterns.draw(pattern, 0, 4, 8, 7);
        assertEquals(set.getString(R.string.app_lock_psd_not_match), text(tip));
        assertEquals(PatternLockView.WRONG, pattern.getViewMode());
        idle(1000);
        // The mismatched draw became the new first pattern, so drawing it again asks for
        // confirmation instead of saving.
        Patterns.draw(pattern, 0, 4, 8, 7);
        assertEquals(set.getString(R.string.app_lock_confirm_psd), text(tip));
        assertNull(saved("app_lock_password"));
    }

    @Test
    public void forgotPasswordAsksForAnAnswerFirstThenTheQuestionLeadsToChangePassword() {
        PreferenceUtils.putValue(app, "app_lock_password", "0125");
        EnterPasswordActivity enter = Robolectric.buildActivity(EnterPasswordActivity.class).setup().get();
        // The overflow menu holds the forgot-password entry; with no answer saved, it opens the
        // security settings instead of a question dialog.
        click(enter, R.id.action_more);
        click(enter, R.id.forgot_password);
        SecuritySettingsActivity security = start(SecuritySettingsActivity.class, shadowOf(enter).getNextStartedActivity());
        // Saving with an empty answer shows a dialog and stores nothing.
        click(security, R.id.app_lock_save);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(saved("app_lock_security_question_answer"));
        ((EditText) security.findViewById(R.id.input_answer)).setText("Rex");
        click(security, R.id.app_lock_save);

        // The wrong answer starts nothing, which is why the only started activity read below is
        // ChangePasswordActivity and none follows it.
        for (String answer : new String[]{"Max", "Rex"}) {
            click(enter, R.id.action_more);
            click(enter, R.id.forgot_password);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password)).setText(answer);
            positive();
        }
        assertEquals(ChangePasswordActivity.class.getName(), started(enter));
        assertNull(shadowOf(enter).getNextStartedActivity());
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app-op for this app's own uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private String saved(String key) {
        // Null when the key was never saved.
        return PreferenceUtils.getString(app, key, null);
    }

    private String lockedApps() {
        // The TreeSet sorts the names so the text does not depend on set order; a set must be
        // saved first, or the constructor throws on null.
        return String.valueOf(new TreeSet<>(PreferenceUtils.getStringSet(app, "app_lock_key", null)));
    }

    private static String started(Activity activity) {
        // Consumes the next started activity; it throws if none was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails early if the previous screen started a different activity than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets the new screen's background loading reach the main looper before it is used.
        Patterns.settle();
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A dialog's button runs its listener through the main looper. */
    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the listener that the button posted.
        shadowOf(getMainLooper()).idle();
    }

    /** A tap, then what it posted (ButterKnife takes one click per frame). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the tap posted before the next tap.
        shadowOf(getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // The row must already be laid out, or the view-holder lookup returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int icon(View row) {
        // Reads which drawable resource the checkbox image was made from.
        return shadowOf(((ImageView) row.findViewById(R.id.app_switch)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
