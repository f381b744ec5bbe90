/*
 * Fills appList from the map that AppIconLoader returns, sorts it by label and lets AppAdapter
 * draw one row per entry. A row tap hands the package to the system's uninstall screen, and
 * nothing here waits for its answer. The next onResume reloads the list, so the rows show the apps
 * as they are now. appList is the only shared state: loadApps writes it and the adapter reads it
 * by position.
 */
package best.phone.cleaner.boost.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.analytics.Analytics;
import best.phone.cleaner.boost.model.AppJunkEntry;
import best.phone.cleaner.boost.utils.AppIconLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * App manager: the installed apps with icon and name, by name; a tap asks the system to
 * uninstall the app. The list is read again on each resume, so an uninstalled app leaves it.
 */
public class AppManagerActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView appListView;
    /**
     * Cleared and refilled in loadApps on each resume, and read by AppAdapter by position; it
     * stays empty until the first onResume.
     */
    private final List<AppJunkEntry> appList = new ArrayList<>();

    /**
     * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, so
     * the flag is added only in that case.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AppManagerActivity.class);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_manager;
    }

    @Override
    public void initView() {
        findViewById(R.id.tool_bar_main_ll).setBackgroundColor(themeColor);
        ((TextView) findViewById(R.id.enter_title_tv)).setText(R.string.app_manager_title);
        findViewById(R.id.back_btn).setOnClickListener(this);

        appListView = findViewById(R.id.app_manager_list);
        appListView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set here in onCreate, which runs before the first onResume, so
        // getAdapter() in onResume never finds it unset.
        appListView.setAdapter(new AppAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the apps again here is what drops an app that the uninstall screen removed once
        // the user comes back.
        loadApps();
        appListView.getAdapter().notifyDataSetChanged();
        Analytics.logScreen("app_manager_page");
    }

    private void loadApps() {
        appList.clear();
        // Only the map's values are kept; a map gives no order the screen can rely on, so the sort
        // below sets it.
        appList.addAll(AppIconLoader.getInstalledApps(getApplicationContext()).values());
        Collections.sort(appList, new Comparator<AppJunkEntry>() {
            @Override
            public int compare(AppJunkEntry a, AppJunkEntry b) {
                // The comparison ignores case, so "camera" sorts before "Clock". String.valueOf
                // turns a null label into the text "null", so the comparison does not throw.
                return String.valueOf(a.label).compareToIgnoreCase(String.valueOf(b.label));
            }
        });
    }

    private void askUninstall(AppJunkEntry app) {
        // ACTION_DELETE with a "package:" URI opens the system screen that asks the user; the app
        // is removed only if the user confirms there.
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName)));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            finish();
        }
    }

    class AppAdapter extends RecyclerView.Adapter<AppHolder> {

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_manager_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AppHolder holder, int position) {
            // Declared final so the click listener below can use the entry that this row shows.
            final AppJunkEntry app = appList.get(position);
            holder.icon.setImageDrawable(app.icon);
            holder.name.setText(app.label);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    askUninstall(app);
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

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_manager_icon_iv);
            name = itemView.findViewById(R.id.app_manager_name_tv);
        }
    }
}
