/*
 * loadApps reads the saved set of ignored packages, marks each installed app's selected flag by
 * membership in that set and sorts the ignored apps to the top. AppAdapter shows one checked or
 * unchecked row per app. Each box change goes through setIgnored, which updates both the entry's
 * flag and the set and writes the whole set back to preferences. The list is loaded once in
 * initView, so it keeps its order until the page is opened again.
 */
package best.phone.cleaner.boost.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.model.AppJunkEntry;
import best.phone.cleaner.boost.utils.AppIconLoader;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Ignore list: the installed apps, each with a check; a checked app is kept out of boosts. The
 * checked packages are saved in preferences at each tap, where BoostService reads them.
 */
public class IgnoreListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout toolbarLayout;
    private FrameLayout backButton;
    private TextView titleView;
    private RecyclerView appListView;

    private final List<AppJunkEntry> appList = new ArrayList<>();
    /**
     * Read once in loadApps; setIgnored then edits it and saves it after every change.
     */
    private Set<String> ignoredPackages;

    public static void start(Context context) {
        Intent starter = new Intent(context, IgnoreListActivity.class);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ignore_list;
    }

    @Override
    public void initView() {
        toolbarLayout = findViewById(R.id.tool_bar_main_ll);
        backButton = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.enter_title_tv);
        appListView = findViewById(R.id.ignore_app_list);

        toolbarLayout.setBackgroundColor(themeColor);
        titleView.setText(R.string.ignore_list_title);
        backButton.setOnClickListener(this);

        // Loaded once here and not on resume, unlike the app manager page, so the rows keep their
        // positions while the page is open.
        loadApps();
        appListView.setLayoutManager(new LinearLayoutManager(this));
        appListView.setAdapter(new AppAdapter());
    }

    /**
     * The installed apps (this one left out), the ignored ones first, each group by name.
     */
    private void loadApps() {
        ignoredPackages = PreferenceUtils.getIgnoreList(getApplicationContext());
        appList.clear();
        for (AppJunkEntry app : AppIconLoader.getInstalledApps(getApplicationContext()).values()) {
            // The selected flag mirrors membership in the saved set, and the adapter reads the
            // flag, not the set.
            app.selected = ignoredPackages.contains(app.packageName);
            appList.add(app);
        }
        Collections.sort(appList, new Comparator<AppJunkEntry>() {
            @Override
            public int compare(AppJunkEntry a, AppJunkEntry b) {
                if (a.selected != b.selected) {
                    // If a is ignored and b is not, -1 puts a first. Two apps in the same group
                    // fall through to the case-insensitive name comparison below.
                    return a.selected ? -1 : 1;
                }
                return String.valueOf(a.label).compareToIgnoreCase(String.valueOf(b.label));
            }
        });
    }

    private void setIgnored(AppJunkEntry app, boolean ignored) {
        app.selected = ignored;
        // Adding a package that is already in the set, or removing one that is absent, leaves the
        // set unchanged.
        if (ignored) {
            ignoredPackages.add(app.packageName);
        } else {
            ignoredPackages.remove(app.packageName);
        }
        // The whole set is written on each change, so what is saved always matches the boxes on
        // screen.
        PreferenceUtils.setIgnoreList(getApplicationContext(), ignoredPackages);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen("ignore_list_page");
    }

    class AppAdapter extends RecyclerView.Adapter<AppHolder> {

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ignore_app, parent, false);
            return new AppHolder(view);
        }

        @Override
        public void onBindViewHolder(final AppHolder holder, int position) {
            final AppJunkEntry app = appList.get(position);
            holder.icon.setImageDrawable(app.icon);
            holder.name.setText(app.label);
            // Cleared before setChecked so that a reused holder's old listener does not write this
            // row's state into another app.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(app.selected);
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // The list is not sorted again here, so a newly checked app stays where it is
                    // until the page is reopened.
                    setIgnored(app, checked);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // toggle() fires the change listener, so tapping the row saves just like
                    // tapping the box.
                    holder.check.toggle();
                }
            });
        }

        @Override
        public int getItemCount() {
            return appList.size();
        }
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox check;

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ignore_app_icon);
            name = itemView.findViewById(R.id.ignore_app_name);
            check = itemView.findViewById(R.id.ignore_app_check);
        }
    }
}
