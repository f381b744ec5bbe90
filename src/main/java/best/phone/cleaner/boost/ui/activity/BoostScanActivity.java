/*
 * Gets its rows in one of two ways: a process list passed in the intent goes straight to
 * onScanEnd, and otherwise BoostService is bound and reports through the ScanCallback methods.
 * onScanEnd fills processList, shows the count and total and enables the boost button. The check
 * boxes write into each AppProcessInfo's checked flag, and updateTotal sums those flags again at
 * every change. boost collects the checked entries, hands them to BoostResultActivity and closes
 * this page. onDestroy removes the callback before it unbinds.
 */
package best.phone.cleaner.boost.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.service.BoostService;
import best.phone.cleaner.boost.utils.CleanUtils;
import best.phone.cleaner.boost.utils.FormattedSize;
import best.phone.cleaner.boost.utils.PreferenceUtils;
import best.phone.cleaner.boost.utils.memory.AppProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Boost scan: lists the running processes that BoostService finds, each with icon, name and
 * memory and checked at first, over the total memory of the checked ones. The boost button hands
 * the checked processes to BoostResultActivity, which ends them.
 */
public class BoostScanActivity extends BaseActivity implements BoostService.ScanCallback, View.OnClickListener {

    /**
     * Extra keys that start writes and initView reads back.
     */
    private static final String EXTRA_PROCESS_LIST = "process_list";
    private static final String EXTRA_FROM = "from";

    private LinearLayout toolbarLayout;
    private FrameLayout backButton;
    private TextView titleView;
    private TextView sizeText;
    private TextView unitText;
    private TextView statusText;
    private RecyclerView processListView;
    private Button boostButton;

    private ProcessAdapter adapter;
    /**
     * The rows of the list. Only onScanEnd fills it, and the checked state lives in the entries
     * themselves, so it survives row recycling.
     */
    private final List<AppProcessInfo> processList = new ArrayList<>();
    private BoostService boostService;
    /**
     * True only when bindService succeeded. The preset-list path never binds, so this stays false
     * and onDestroy skips unbindService.
     */
    private boolean serviceBound;

    /**
     * processList, when given, is shown as it is instead of a new scan; from names the page that
     * opened this one. Both may be null. An application context gets NEW_TASK.
     */
    public static void start(Context context, ArrayList<AppProcessInfo> processList, String from) {
        Intent starter = new Intent(context, BoostScanActivity.class);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (processList != null) {
            starter.putParcelableArrayListExtra(EXTRA_PROCESS_LIST, processList);
        }
        if (from != null) {
            starter.putExtra(EXTRA_FROM, from);
        }
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_boost_scan;
    }

    @Override
    public void initView() {
        toolbarLayout = findViewById(R.id.tool_bar_main_ll);
        backButton = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.enter_title_tv);
        sizeText = findViewById(R.id.boost_scan_size_tv);
        unitText = findViewById(R.id.boost_scan_unit_tv);
        statusText = findViewById(R.id.boost_scan_status_tv);
        processListView = findViewById(R.id.boost_process_list);
        boostButton = findViewById(R.id.boost_btn);

        toolbarLayout.setBackgroundColor(themeColor);
        titleView.setText(R.string.boost_scan_title);
        backButton.setOnClickListener(this);
        boostButton.setOnClickListener(this);
        // Stays disabled until onScanEnd delivers a list.
        boostButton.setEnabled(false);

        adapter = new ProcessAdapter();
        processListView.setLayoutManager(new LinearLayoutManager(this));
        processListView.setAdapter(adapter);
        // With processList still empty the sum is 0, so the head shows zero until data arrives.
        updateTotal();

        String from = getIntent().getStringExtra(EXTRA_FROM);
        if (from != null) {
            // For example, from "main" logs the event "boost_scan_from_main".
            Analytics.logEvent("boost_category", "boost_scan_from_" + from);
        }
        ArrayList<AppProcessInfo> presetList = getIntent().getParcelableArrayListExtra(EXTRA_PROCESS_LIST);
        if (presetList != null) {
            // A preset list is handled as if a scan had just ended, so no service is bound and no
            // scan runs.
            onScanEnd(presetList);
        } else {
            statusText.setText(R.string.boost_scan_scanning);
            // If bindService returns false, no callbacks ever arrive and the status keeps its
            // scanning text.
            serviceBound = bindService(new Intent(this, BoostService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // A scan still running (started by the main page) reports here; otherwise a new one
            // starts.
            boostService = ((BoostService.LocalBinder) iBinder).getService();
            boostService.setScanCallback(BoostScanActivity.this);
            if (boostService.isScanFinished()) {
                boostService.startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the reference cleared, onDestroy skips removeScanCallback for a service that is
            // already gone.
            boostService = null;
        }
    };

    @Override
    public void onProcessScanned(AppProcessInfo info) {
        statusText.setText(getString(R.string.boost_scan_scanning_app, info.appName));
    }

    @Override
    public void onScanNum(int num) {
        // A count of 0 shows the "none" text instead of "found 0".
        if (num == 0) {
            statusText.setText(R.string.boost_scan_none);
        } else {
            statusText.setText(getString(R.string.boost_scan_found, num));
        }
    }

    @Override
    public void onScanEnd(List<AppProcessInfo> list) {
        processList.clear();
        processList.addAll(list);
        // The count comes from the list's size, so a preset list also gets its "found" text.
        onScanNum(processList.size());
        adapter.notifyDataSetChanged();
        updateTotal();
        // Enabled even when the list is empty or nothing is checked; boost then passes 0 bytes and
        // an empty list.
        boostButton.setEnabled(true);
    }

    /**
     * Shows the memory of the checked processes in the head.
     */
    private void updateTotal() {
        FormattedSize formattedSize = CleanUtils.formatSize(getApplicationContext(), getCheckedMemory());
        sizeText.setText(formattedSize.value);
        unitText.setText(formattedSize.unit);
    }

    private long getCheckedMemory() {
        // Only checked entries count. For example, checked entries of 120 MB and 30 MB plus an
        // unchecked one of 50 MB give 150 MB.
        long memory = 0;
        for (AppProcessInfo info : processList) {
            if (info.checked) {
                memory += info.memory;
            }
        }
        return memory;
    }

    private void boost() {
        ArrayList<AppProcessInfo> checkedList = new ArrayList<>();
        for (AppProcessInfo info : processList) {
            if (info.checked) {
                checkedList.add(info);
            }
        }
        // As on the main page, the boost time is recorded only when there is something to end.
        if (checkedList.size() != 0) {
            // Records the current time in milliseconds through PreferenceUtils.
            PreferenceUtils.setLastBoostTime(getApplicationContext(), System.currentTimeMillis());
        }
        Analytics.logEvent("boost_category", "boost_scan_boost_btn_click");
        // finish() right after the launch takes this page off the back stack, so going back from
        // the result skips the scan.
        BoostResultActivity.launch(this, getCheckedMemory(), checkedList);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.boost_btn:
                boost();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen("boost_scan_page");
    }

    @Override
    protected void onDestroy() {
        if (boostService != null) {
            // The callback is removed first, so the service no longer reports into this destroyed
            // activity.
            boostService.removeScanCallback(this);
        }
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    class ProcessAdapter extends RecyclerView.Adapter<ProcessHolder> {

        @Override
        public ProcessHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_boost_process, parent, false);
            return new ProcessHolder(view);
        }

        @Override
        public void onBindViewHolder(final ProcessHolder holder, int position) {
            final AppProcessInfo info = processList.get(position);
            holder.icon.setImageDrawable(info.icon);
            holder.name.setText(info.appName);
            holder.memory.setText(CleanUtils.formatSize(getApplicationContext(), info.memory).text);
            // Holders are reused across rows. Without clearing the listener first, setChecked
            // would fire the previous row's listener and write this row's state into that row's
            // entry.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(info.checked);
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Each change is stored in the entry and the head total is summed again, so
                    // the head always matches the boxes.
                    info.checked = checked;
                    updateTotal();
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // toggle() fires the change listener above, so a tap on the row and a tap on
                    // the box take the same path.
                    holder.check.toggle();
                }
            });
        }

        @Override
        public int getItemCount() {
            return processList.size();
        }
    }

    /**
     * Holds the row's views, looked up once when the row is created.
     */
    static class ProcessHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView memory;
        CheckBox check;

        ProcessHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.process_icon);
            name = itemView.findViewById(R.id.process_name);
            memory = itemView.findViewById(R.id.process_memory);
            check = itemView.findViewById(R.id.process_check);
        }
    }
}
