package best.phone.cleaner.boost.applock;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import best.phone.cleaner.boost.R;

/**
 * Guide over the usage access settings: this app's row with the switch to turn on.
 * OpenAppLockListActivity adds it as a window and removes it on a tap, back or home.
 */
public class AppLockOpenPermissionView extends FrameLayout {
    private View guideCard;
    private SwitchCompat guideSwitch;

    /** Turns the guide's switch on and off, once a second. */
    private final Runnable switchToggle = new Runnable() {
        @Override
        public void run() {
            guideSwitch.setChecked(!guideSwitch.isChecked());
            postDelayed(this, 1000);
        }
    };

    public AppLockOpenPermissionView(Context context) {
        super(context);
        setBackgroundColor(ContextCompat.getColor(context, R.color.app_lock_guide_dim));
        LayoutInflater.from(context).inflate(R.layout.app_lock_open_permission_layout, this, true);
        guideCard = findViewById(R.id.permission_guide_card);
        guideSwitch = findViewById(R.id.permission_guide_switch);
        String appName = context.getString(R.string.app_name);
        ((TextView) findViewById(R.id.permission_guide_text))
                .setText(context.getString(R.string.app_lock_permission_guide, appName));
        ((TextView) findViewById(R.id.permission_guide_name)).setText(appName);
        ((ImageView) findViewById(R.id.permission_guide_icon))
                .setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
    }

    /**
     * The guide slides up from the bottom, then its switch shows being turned on.
     */
    public void playIntroAnimation() {
        stopAnimation();
        guideCard.setTranslationY(getResources().getDisplayMetrics().density * 200);
        guideCard.setAlpha(0f);
        guideCard.animate().translationY(0).alpha(1f).setDuration(400).start();
        postDelayed(switchToggle, 1000);
    }

    public void stopAnimation() {
        guideCard.animate().cancel();
        removeCallbacks(switchToggle);
    }
}
