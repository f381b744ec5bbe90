/*
 * Binds CleanerService, sets scanListener and asks for a cache scan. Progress reports add to
 * foundSize and show the path being scanned. The end of the scan arrives either through
 * onScanFinish or as a finished JunkEvent on the EventBus. Both paths lead to onScanFinished,
 * which takes JunkScanner's groups, sums their sizes and fills JunkAdapter's flat list of headers
 * and items. The check boxes change the items' selected flags, and updateCleanButton sums the
 * picked size again after each change. The clean button asks the service to clean when an
 * installation package is picked, then opens JunkCleanResultActivity with the picked size.
 */
package best.phone.cleaner.boost.ui.activity;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.callback.JunkCallback;
import best.phone.cleaner.boost.junk.JunkEvent;
import best.phone.cleaner.boost.model.JunkGroup;
import best.phone.cleaner.boost.model.JunkInfo;
import best.phone.cleaner.boost.service.CleanerService;
import best.phone.cleaner.boost.utils.CleanUtils;
import best.phone.cleaner.boost.utils.FormattedSize;
import best.phone.cleaner.boost.utils.JunkScanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The Clean entry: binds CleanerService and starts its scan, shows what is found with sizes, one
 * list part per JunkGroup, lets the user pick items, and hands the clean to
 * JunkCleanResultActivity with the size picked.
 */
public class JunkFilesScanActivity extends BaseActivity implements View.OnClickListener {
    private CleanerService cleanerService;
    /**
     * True only when bindService succeeded; onDestroy unbinds only in that case.
     */
    private boolean bound;
    /**
     * A running sum while the scan reports, replaced by the total of the group sizes when the scan
     * ends.
     */
    private long foundSize;
    /**
     * Empty until onScanFinished, so getSelectedSize gives 0 and isApkSelected gives false before
     * then.
     */
    private ArrayList<JunkGroup> junkGroups = new ArrayList<>();

    private TextView sizeText;
    private TextView unitText;
    private TextView statusText;
    private TextView emptyText;
    private ProgressBar progressBar;
    private Button cleanButton;
    private JunkAdapter adapter;

    private CleanerService.ScanListener scanListener = new CleanerService.ScanListener() {
        @Override
        public void onScanProgress(JunkInfo junk, int status) {
            // Each reported item adds its size; items of 1 MB, 2 MB and 512 KB make the head show
            // about 3.5 MB.
            foundSize += junk.size;
            showFoundSize();
            statusText.setText(getString(R.string.junk_scan_scanning, junk.path));
        }

        @Override
        public void onScanFinish() {
            onScanFinished();
        }

        // Clean reports are left empty because this page never shows cleaning.
        @Override
        public void onCleanProgress(JunkInfo junk, int status) {
        }

        @Override
        public void onCleanFinish() {
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is set before the scan starts, so no report is missed.
            cleanerService = ((CleanerService.LocalBinder) service).getService();
            cleanerService.setListener(scanListener);
            cleanerService.startCacheScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cleanerService = null;
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, JunkFilesScanActivity.class);
        // The flag is added for any context, including an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_junk_files_scan;
    }

    @Override
    public void initView() {
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        TextView title = findViewById(R.id.enter_title_tv);
        title.setText(R.string.junk_scan_title);
        sizeText = findViewById(R.id.junk_scan_size);
        unitText = findViewById(R.id.junk_scan_unit);
        statusText = findViewById(R.id.junk_scan_status);
        emptyText = findViewById(R.id.junk_scan_empty);
        progressBar = findViewById(R.id.junk_scan_progress);
        cleanButton = findViewById(R.id.junk_clean_btn);
        cleanButton.setOnClickListener(this);
        // The clean waits for the scan.
        cleanButton.setEnabled(false);
        RecyclerView junkList = findViewById(R.id.junk_list);
        junkList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new JunkAdapter();
        junkList.setAdapter(adapter);
        // foundSize is still 0, so the head starts at zero.
        showFoundSize();

        // Registered before the scan is asked for: the JunkEvent may be posted at once.
        EventBus.getDefault().register(this);
        bound = bindService(new Intent(this, CleanerService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * CleanerService posts this instead of starting a new scan when the last one ended within its
     * interval: the groups JunkScanner holds are shown now.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJunkEvent(JunkEvent event) {
        // Only the finished status is acted on; any other status is ignored.
        if (event.getStatus() == JunkCallback.STATUS_FINISH) {
            onScanFinished();
        }
    }

    private void onScanFinished() {
        // Reached from both the listener and the event. Each call takes JunkScanner's current
        // groups afresh, so a second call shows the same result.
        junkGroups = JunkScanner.getInstance(this).getJunkGroups();
        // Reset, then summed from the groups, so the progress sum is replaced. For example, groups
        // of 10 MB and 4 MB show 14 MB whatever the reports added up to.
        foundSize = 0;
        for (JunkGroup group : junkGroups) {
            foundSize += group.getSize();
        }
        showFoundSize();
        progressBar.setVisibility(View.GONE);
        statusText.setText(R.string.junk_scan_done);
        // The empty text shows only when the scan found no groups.
        emptyText.setVisibility(junkGroups.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setGroups(junkGroups);
        // The button is enabled even when nothing is picked, and the clean then starts with size
        // 0.
        cleanButton.setEnabled(true);
        updateCleanButton();
    }

    private void showFoundSize() {
        FormattedSize formattedSize = CleanUtils.formatSize(this, foundSize);
        sizeText.setText(formattedSize.value);
        unitText.setText(formattedSize.unit);
    }

    /**
     * The size a clean frees: the selected items plus all caches, which are cleared whole.
     */
    private long getSelectedSize() {
        long size = 0;
        for (JunkGroup group : junkGroups) {
            size += group.getSelectedSize();
        }
        return size;
    }

    private void updateCleanButton() {
        long size = getSelectedSize();
        // A size of 0 shows the plain label; any larger size is shown inside the label, formatted
        // by CleanUtils.
        if (size > 0) {
            cleanButton.setText(getString(R.string.junk_clean_button_size, CleanUtils.formatSize(this, size).text));
        } else {
            cleanButton.setText(R.string.junk_clean_button);
        }
    }

    /**
     * Looks only at the APK group and returns true at the first picked item in it.
     */
    private boolean isApkSelected() {
        for (JunkGroup group : junkGroups) {
            if (group.category == JunkGroup.CATEGORY_APK) {
                for (JunkInfo info : group.junkInfos) {
                    if (info.selected) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private String getGroupName(int category) {
        switch (category) {
            case JunkGroup.CATEGORY_CACHE:
                return getString(R.string.junk_group_cache);
            case JunkGroup.CATEGORY_TEMP:
                return getString(R.string.junk_group_temp);
            case JunkGroup.CATEGORY_LOG:
                return getString(R.string.junk_group_log);
            case JunkGroup.CATEGORY_THUMBNAIL:
                return getString(R.string.junk_group_thumbnail);
            case JunkGroup.CATEGORY_APK:
                return getString(R.string.junk_group_apk);
            // A category not listed here gets an empty header name.
            default:
                return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.junk_clean_btn: {
                // JunkCleanResultActivity's cleanJunk cleans categories 0 to 3 only; installation
                // packages the user picked are asked for here, together with all the rest.
                if (cleanerService != null && isApkSelected()) {
                    ArrayList<Integer> categories = new ArrayList<>();
                    for (int category : JunkGroup.CATEGORIES) {
                        categories.add(category);
                    }
                    cleanerService.cleanCategories(categories);
                }
                // The picked size is worked out before finish(), while junkGroups still holds the
                // scan result.
                JunkCleanResultActivity.start(this, getSelectedSize());
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
        if (cleanerService != null) {
            // The service keeps no listener that points into this destroyed activity.
            cleanerService.setListener(null);
        }
        if (bound) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Rows of the list: each group's header, then its items. Cache items are always cleaned, so
     * their boxes stay checked and cannot be changed.
     */
    private class JunkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_GROUP = 0;
        private static final int TYPE_ITEM = 1;
        /**
         * Flat rows: each group, then its items. Two groups with 2 and 1 items give 5 rows, with
         * headers at positions 0 and 3.
         */
        private List<Object> rows = new ArrayList<>();

        void setGroups(List<JunkGroup> groups) {
            rows.clear();
            for (JunkGroup group : groups) {
                rows.add(group);
                rows.addAll(group.junkInfos);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type follows the row object's class, so a header row always gets a
            // GroupHolder.
            return rows.get(position) instanceof JunkGroup ? TYPE_GROUP : TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_GROUP) {
                return new GroupHolder(inflater.inflate(R.layout.item_junk_group, parent, false));
            }
            return new ItemHolder(inflater.inflate(R.layout.item_junk_file, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            // The holder's type was chosen from this same row's view type, so each cast matches
            // the row.
            if (holder instanceof GroupHolder) {
                ((GroupHolder) holder).bind((JunkGroup) row);
            } else {
                ((ItemHolder) holder).bind((JunkInfo) row);
            }
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView size;
        private CheckBox check;

        GroupHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.junk_group_name);
            size = itemView.findViewById(R.id.junk_group_size);
            check = itemView.findViewById(R.id.junk_group_check);
        }

        void bind(final JunkGroup group) {
            // The cache group's box is always shown checked and cannot be changed.
            boolean cache = group.category == JunkGroup.CATEGORY_CACHE;
            name.setText(getGroupName(group.category));
            size.setText(CleanUtils.formatSize(JunkFilesScanActivity.this, group.getSize()).text);
            check.setChecked(cache || group.isAllSelected());
            check.setEnabled(!cache);
            // The group box picks or drops all its items.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (JunkInfo info : group.junkInfos) {
                        // The click has already toggled the box, so isChecked() is its new state,
                        // and every item in the group takes it.
                        info.selected = check.isChecked();
                    }
                    // A full refresh redraws the item boxes under the header.
                    adapter.notifyDataSetChanged();
                    updateCleanButton();
                }
            });
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView path;
        private TextView size;
        private CheckBox check;

        ItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.junk_item_name);
            path = itemView.findViewById(R.id.junk_item_path);
            size = itemView.findViewById(R.id.junk_item_size);
            check = itemView.findViewById(R.id.junk_item_check);
        }

        void bind(final JunkInfo info) {
            boolean cache = info.category == JunkGroup.CATEGORY_CACHE;
            name.setText(info.name);
            path.setText(info.path);
            size.setText(CleanUtils.formatSize(JunkFilesScanActivity.this, info.size).text);
            // Cache items show checked whatever their selected flag says.
            check.setChecked(cache || info.selected);
            check.setEnabled(!cache);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read after the click has toggled the box, so the flag takes the new state.
                    info.selected = check.isChecked();
                    // the group header's box follows its items
                    adapter.notifyDataSetChanged();
                    updateCleanButton();
                }
            });
            // A tap on the row works as a tap on its box.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cache rows have their box disabled, so a tap on the row does nothing there.
                    if (check.isEnabled()) {
                        check.performClick();
                    }
                }
            });
        }
    }
}
