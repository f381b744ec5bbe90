/*
 * Reads the stored temperature once and shows it, then starts a worker thread that lists the
 * running processes and ends each one by package name. The worker then saves the current time as
 * the cool time and posts the process count back through the main-thread handler, which writes it
 * into stateText. onDestroy drops any post still waiting, so the text is only set while the screen
 * exists.
 */
package best.phone.cleaner.boost.cool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.cool.temperature.CpuTemperature;
import best.phone.cleaner.boost.ui.activity.BaseActivity;
import best.phone.cleaner.boost.ui.view.MainTitle;
import best.phone.cleaner.boost.ui.view.RippleView;
import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.utils.memory.AppProcessInfo;
import best.phone.cleaner.boost.utils.memory.ProcessKiller;

import java.util.List;

/**
 * CPU cooler: shows the temperature, ends the background processes on a thread, then shows how
 * many apps were cooled and records the cool time, which hides the main page's warning.
 */
public class CoolResultActivity extends BaseActivity {

    private TextView temperatureText;
    private TextView stateText;
    /**
     * Bound to the main looper so the worker thread's result is applied to the views on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Opens the cooler; from a context that is not an activity it starts in a new task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CoolResultActivity.class);
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK makes
        // Android throw, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cool_result;
    }

    @Override
    public void initView() {
        MainTitle titleBar = findViewById(R.id.cool_title_bar);
        titleBar.setTitle(R.string.cool_title);
        titleBar.setLeftButtonIcon(getResources().getDrawable(R.drawable.ic_back));
        titleBar.setLeftButtonOnclickListener(new RippleView.RippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                finish();
            }
        });
        titleBar.hideRightButton();
        temperatureText = findViewById(R.id.cool_temperature_tv);
        stateText = findViewById(R.id.cool_state_tv);

        // The temperature is set once here and does not change while cooling runs.
        temperatureText.setText(CpuTemperature.getInstance(getApplicationContext())
                .getTemperatureText(getApplicationContext()));
        stateText.setText(R.string.cool_cooling);
        Analytics.logScreen("cool_result");
        // Called last, after stateText is assigned, because the posted result writes to it.
        startCooling();
    }

    private void startCooling() {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passes null where BoostService passes PreferenceUtils.getIgnoreList.
                List<AppProcessInfo> processes = ProcessKiller.getRunningProcesses(context, null);
                for (AppProcessInfo process : processes) {
                    ProcessKiller.killProcess(process.packageName, context);
                }
                // Saved on the worker thread after every kill call has returned.
                PreferenceUtils.setCoolTime(context, System.currentTimeMillis());
                // The number of processes listed, not a confirmed number of processes ended; with
                // 3 listed, the text is cool_result_cooled formatted with 3.
                final int count = processes.size();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stateText.setText(getString(R.string.cool_result_cooled, count));
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // A result arriving after the screen is gone is not shown; the cool time is recorded anyway.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
