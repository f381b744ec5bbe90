/*
 * Builds the settings screen: a themed toolbar with a back button, two entries that open other
 * screens, and two switches whose state is read from and written to PreferenceUtils. initView
 * routes the back button and both entries to this activity's onClick. Each switch gets its own
 * listener, which saves the new value at once and then updates the summary or logs analytics.
 * start opens the screen from any context and swallows failures to launch it.
 */
package best.phone.cleaner.boost.ui.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.analytics.Analytics2;
import best.phone.cleaner.boost.ui.activity.BaseActivity;
import best.phone.cleaner.boost.ui.activity.IgnoreListActivity;
import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.widget.Preference;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

  private LinearLayout toolbarLayout;
  private FrameLayout backButton;

  private TextView titleView;
  private String titleText;

  private Preference aboutPref;
  private Preference ignorePref;
  private Preference temperaturePref;
  private Preference notificationPref;

  @Override public int getLayoutId() {
    return R.layout.activity_settings;
  }

  @Override public void initView() {
    toolbarLayout = findViewById(R.id.tool_bar_main_ll);
    backButton = findViewById(R.id.back_btn);
    backButton.setOnClickListener(this);

    titleView = findViewById(R.id.enter_title_tv);

    titleText = getResources().getString(R.string.settings_text);

    // themeColor is inherited, not set here, and tints the toolbar.
    toolbarLayout.setBackgroundColor(themeColor);

    titleView.setText(titleText);

    aboutPref = findViewById(R.id.pref_about);
    ignorePref = findViewById(R.id.pref_ignore);
    temperaturePref = findViewById(R.id.pref_temperature);
    notificationPref = findViewById(R.id.pref_notification);
    aboutPref.setOnClickListener(this);
    // Only these two entries and the back button use onClick; the switches report through their
    // own listeners below.
    ignorePref.setOnClickListener(this);

    // Checked means Celsius. The switch and its summary start from the stored unit, so they agree
    // before any toggle.
    if (PreferenceUtils.isCelsius(getApplicationContext())) {
      temperaturePref.setChecked(true);
      temperaturePref.setSummary(
          getApplicationContext().getResources().getString(R.string.temperature_unit_c));
    } else {
      temperaturePref.setChecked(false);
      temperaturePref.setSummary(
          getApplicationContext().getResources().getString(R.string.temperature_unit_f));
    }

    temperaturePref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

        // The new unit is saved at once. For example, unchecking stores false for Celsius, shows
        // the Fahrenheit summary and also sets the temperature option to false; checking leaves
        // that option untouched.
        PreferenceUtils.setCelsius(getApplicationContext(), checked);
        if (!checked) {
          PreferenceUtils.setTemperatureOption(getApplicationContext(), checked);
          temperaturePref.setSummary(
              getApplicationContext().getResources().getString(R.string.temperature_unit_f));
        } else {
          temperaturePref.setSummary(
              getApplicationContext().getResources().getString(R.string.temperature_unit_c));
        }
      }
    });
    // The switch starts from the stored setting each time the screen is built.
    if(PreferenceUtils.isNotificationEnabled(getApplicationContext())){
      notificationPref.setChecked(true);
    }else {
      notificationPref.setChecked(false);
    }
    notificationPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The new value is saved first, and then one event is logged for each direction.
        PreferenceUtils.setNotificationEnabled(getApplicationContext(), checked);
        if(!checked){
          // Each toggle is reported to both Analytics2 and Analytics under matching names.
          Analytics2.INSTANCE.logEvent("close_notification");
          Analytics.logEvent("setting_category", "close_notification");
        }else {
          Analytics2.INSTANCE.logEvent("open_notification");
          Analytics.logEvent("setting_category", "open_notification");
        }
      }
    });
  }

  @Override public void onClick(View view) {
    // Dispatches by view id; any other id reaches default and does nothing.
    switch (view.getId()) {
      case R.id.back_btn:
        finish();
        break;
      case R.id.pref_about:
        AboutActivity.start(this);
        break;
      case R.id.pref_ignore:
        IgnoreListActivity.start(this);
        break;
      default:
        break;
    }
  }

  public static void start(Context context) {
    try {
      Intent starter = new Intent(context, SettingsActivity.class);
      // NEW_TASK lets a caller pass a non-activity context. Any exception is swallowed, so the
      // caller gets no sign that the screen failed to open.
      starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(starter);
    } catch (Exception ignored) {
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Plays the zoom-in transition and logs a page view on every resume, not only on the first
    // open.
    overridePendingTransition(R.anim.in_pending_zoom, 0);
    Analytics.logEvent("setting_page");
  }

  @Override protected void onPause() {
    super.onPause();
    // Clears the exit transition when the screen is left.
    overridePendingTransition(0, 0);
  }

}
