/*
 * Lists device facts as Preference summaries. Manufacturer, model, Android release and API level
 * are set once in initView. RAM and storage use are written in onResume into the two Preference
 * fields that initView found, so initView must run before the first resume.
 */
package best.phone.cleaner.boost.ui.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.ui.activity.BaseActivity;
import best.phone.cleaner.boost.utils.StorageInfo;
import best.phone.cleaner.boost.utils.memory.ProcessKiller;
import best.phone.cleaner.boost.utils.memory.SizeFormatter;
import best.phone.cleaner.boost.widget.Preference;

/**
 * Device info page: model, Android version, RAM use and storage use ("used / total").
 */
public class DeviceInfoActivity extends BaseActivity {

    private Preference ramPref;
    private Preference storagePref;

    public static void start(Context context) {
        Intent starter = new Intent(context, DeviceInfoActivity.class);
        // NEW_TASK is added only for non-activity callers; from an activity the page stays in the
        // caller's task.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_info;
    }

    @Override
    public void initView() {
        findViewById(R.id.tool_bar_main_ll).setBackgroundColor(themeColor);
        ((TextView) findViewById(R.id.enter_title_tv)).setText(R.string.device_info_title);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((Preference) findViewById(R.id.pref_device_model))
                .setSummary(Build.MANUFACTURER + " " + Build.MODEL);
        ((Preference) findViewById(R.id.pref_device_android)).setSummary(getString(
                R.string.device_android_version_value, Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        // Kept as fields because onResume writes them again; the fixed rows above need no field.
        ramPref = findViewById(R.id.pref_device_ram);
        storagePref = findViewById(R.id.pref_device_storage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Memory and storage change while the app runs, so they are read on every resume.
        ramPref.setSummary(ProcessKiller.getMemoryUsageText(getApplicationContext()));
        // A new StorageInfo is made on every resume; used and total sizes are each formatted by
        // SizeFormatter and joined as "used / total".
        StorageInfo storageInfo = new StorageInfo();
        storagePref.setSummary(SizeFormatter.format(storageInfo.getUsedSize()) + " / "
                + SizeFormatter.format(storageInfo.getTotalSize()));
    }
}
