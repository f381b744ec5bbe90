/*
 * Builds a settings menu from a string-array resource, one ripple row per title, and maps a tapped
 * row to a screen or dialog. Each row is tagged with its index in the array, so the click switch
 * keys on that index even when the index-4 row is left out because the smart locker is
 * unavailable. Picking a row, or touching the menu outside the rows, hides the whole view.
 */
package best.phone.cleaner.boost.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.analytics.Analytics2;
import best.phone.cleaner.boost.applock.utils.AppLockUtils;
import best.phone.cleaner.boost.dialog.RateUsDialog;
import best.phone.cleaner.boost.ui.activity.AppManagerActivity;
import best.phone.cleaner.boost.ui.activity.settings.DeviceInfoActivity;
import best.phone.cleaner.boost.ui.activity.settings.FeedbackActivity;
import best.phone.cleaner.boost.ui.activity.settings.SettingsActivity;
import best.phone.cleaner.boost.ui.activity.settings.SmartLockerSettingsActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;

public class SettingMenuView extends FrameLayout {

    LinearLayout menuArea;
    String[] menuTitles;

    public SettingMenuView(Context context) {
        super(context);
        initMenu();
    }

    public SettingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMenu();
    }

    public SettingMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMenu();
    }

    private void initMenu() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.setting_menu_view, this, true);
        menuArea = view.findViewById(R.id.menu_area);
        // Rows follow the array order, and the switch in itemClickListener assumes that order, so
        // reordering the array changes which screen each title opens.
        menuTitles = getResources().getStringArray(R.array.main_menu_settings);
        for (int i = 0; i < menuTitles.length; i++) {
            if (i == 4) {
                if (!PreferenceUtils.isSmartLockerAvailable(getContext().getApplicationContext())) {
                    continue;
                }
            }
            // inflate with a root attaches the row and returns the root, not the row, so the new
            // row is read back as the last child.
            inflater.inflate(R.layout.setting_menu_item, menuArea);
            ViewGroup itemView = (ViewGroup) menuArea
                    .getChildAt(menuArea.getChildCount() - 1);
            // The tag stores the array index, not the row position: with the smart locker row left
            // out, the sixth row carries tag 5 and still opens feedback.
            itemView.setTag(i);
            ((RippleView) itemView).setOnRippleCompleteListener(itemClickListener);
            ((TextView) itemView.getChildAt(0)).setText(menuTitles[i]);
        }
    }


    /**
     * Touches that no row consumes reach here and close the menu; returning true consumes the
     * whole gesture, so views beneath do not react.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setVisibility(GONE);
        return true;
    }


    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when initMenu attaches it.
     */
    RippleView.RippleCompleteListener itemClickListener = new RippleView.RippleCompleteListener() {

        @Override
        public void onComplete(RippleView v) {
            int position = ((Integer) v.getTag()).intValue();
            // The menu hides before the target opens, and an index with no case only hides it.
            setVisibility(GONE);
            switch (position) {
                case 0:
                    //app lock
                    AppLockUtils.openAppLock(getContext());
                    break;
                case 1:
                    SettingsActivity.start(getContext());
                    break;
                case 2:
                    DeviceInfoActivity.start(getContext());
                    break;
                case 3:
                    AppManagerActivity.start(getContext());
                    break;
                case 4:
                    SmartLockerSettingsActivity.start(getContext());
                    break;
                case 5:
                    FeedbackActivity.start(getContext());
                    break;
                case 6:
                    Analytics2.INSTANCE.logEvent("rate_us_dialog_show");
                    Analytics.logEvent("rate_us_category", "rate_us_dialog_show");
                    new RateUsDialog(getContext()).show();
                    break;

            }
        }
    };

}
