/*
 * Lists installed apps as rows with a checkbox icon and keeps them in step with an
 * AppLockPresenter. initView wires the header buttons and the RecyclerView, then asks the
 * presenter for the locked apps. The presenter answers through the AppLockContract.View callbacks:
 * showApps swaps the loading layout for the list, and setSelectedCount rewrites the header count.
 * A row tap hands the app to the presenter to add or remove, then redraws every row. The presenter
 * is released again in onDestroy.
 */
package best.phone.cleaner.boost.applock;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.applock.presenter.AppLockContract;
import best.phone.cleaner.boost.applock.presenter.AppLockPresenter;
import best.phone.cleaner.boost.model.AppJunkEntry;
import best.phone.cleaner.boost.ui.activity.BaseActivity;
import best.phone.cleaner.boost.utils.AppIconLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps app lock guards: the installed apps, locked ones first. A tap locks or unlocks an app
 * at once; Settings opens AppLockSettingsActivity.
 */
public class AppLockListActivity extends BaseActivity implements View.OnClickListener, AppLockContract.View {
    private RecyclerView appList;
    private View loadingLayout;
    private View content;
    private TextView lockedCountTv;
    private AppListAdapter adapter;
    private AppLockPresenter presenter;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a service or other non-Activity context; any
     * exception is only printed, so a failed start leaves the caller running with no screen shown.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, AppLockListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_lock_list_layout;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.enter_title_tv)).setText(R.string.applock);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.app_lock_settings_btn).setOnClickListener(this);
        setStatusBarColor(getResources().getColor(R.color.open_app_lock_header_color));
        loadingLayout = findViewById(R.id.loading_layout);
        content = findViewById(R.id.content);
        lockedCountTv = findViewById(R.id.locked_apps_count);
        appList = findViewById(R.id.app_list);
        appList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter();
        appList.setAdapter(adapter);
        // The view is attached before any load is asked for, since the presenter reports back only
        // through the AppLockContract.View methods below.
        presenter = new AppLockPresenter(this);
        presenter.setView(this);
        // A result page may have loaded the white list into the shared dao: show the saved set only.
        presenter.release();
        presenter.loadLockedApps();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.app_lock_settings_btn:
                AppLockSettingsActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void showApps(List<AppJunkEntry> apps) {
        // The loading layout stays up until the first list arrives; an empty list still hides it
        // and shows an empty content area.
        loadingLayout.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        adapter.updateApps(apps);
    }

    /**
     * The header follows the live count that setSelectedCount reports after every change.
     */
    @Override
    public void setLockedCount(int count) {
    }

    @Override
    public void setSelectedCount(int count) {
        // The count is formatted into the header string, e.g. 3 gives the locked-count text for 3
        // apps.
        lockedCountTv.setText(getString(R.string.app_lock_locked_count, count));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    /**
     * Rows are bound from the adapter's own list, which holds the presenter's AppJunkEntry
     * objects.
     */
    class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {
        private List<AppJunkEntry> apps = new ArrayList<>();

        /**
         * The entries are copied into the adapter's list, so the caller may clear or reuse its
         * list afterwards; the entries themselves are shared, and a row tap changes them through
         * the presenter.
         */
        public void updateApps(List<AppJunkEntry> list) {
            apps.clear();
            apps.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(AppLockListActivity.this)
                    .inflate(R.layout.app_lock_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            final AppJunkEntry entry = apps.get(position);
            holder.icon.setImageDrawable(AppIconLoader.getAppIcon(entry.packageName));
            holder.name.setText(entry.label);
            holder.switchIcon.setImageResource(entry.selected
                    ? R.drawable.ic_check_box_black_24dp
                    : R.drawable.ic_check_box_outline_blank_black_24dp);
            // A new listener is set on each bind, so a recycled holder always acts on the entry
            // now at its position.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current entry.selected decides the call: a ticked app is removed from
                    // the lock, an unticked one is added.
                    if (entry.selected) {
                        presenter.removeLockedApp(entry);
                    } else {
                        presenter.addLockedApp(entry);
                    }
                    // Every row is rebound, so the icon is redrawn from entry.selected as the
                    // presenter leaves it.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    /**
     * Holds the four child views found once at creation, so a bind never searches the row layout
     * again.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        View root;
        TextView name;
        ImageView switchIcon;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            root = itemView.findViewById(R.id.root_view);
            name = itemView.findViewById(R.id.app_name);
            switchIcon = itemView.findViewById(R.id.app_switch);
        }
    }
}
