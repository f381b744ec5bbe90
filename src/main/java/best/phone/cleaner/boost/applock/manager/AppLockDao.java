/*
 * Loads the installed apps on an io thread, marks those whose package is in a chosen set as
 * selected, and delivers the full list to a consumer on the main thread, selected apps first and
 * then by label. One mode takes the set from a resource whitelist, the other from the locked
 * packages saved under "app_lock_key". lockedPkgs is the working set: add and remove edit it in
 * memory, while save and the AndSave methods write it back. selectedApps and lockedApps are
 * rebuilt on each load; only selectedApps changes on add or remove.
 */
package best.phone.cleaner.boost.applock.manager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.util.Log;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.model.AppJunkEntry;
import best.phone.cleaner.boost.utils.AppIconLoader;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppLockDao {

    /**
     * Only the latest load is kept; reset disposes it.
     */
    private Disposable disposable;
    private Context context;
    private List<AppJunkEntry> selectedApps;
    private List<AppJunkEntry> lockedApps;
    private Set<String> lockedPkgs = new HashSet<>();
    private static AppLockDao instance;
    List<String> whiteList;
    /**
     * Selected apps sort before unselected ones; within a group labels use String.compareTo, so
     * "B" sorts before "a".
     */
    private Comparator<AppJunkEntry> appComparator = new Comparator<AppJunkEntry>() {
        @Override
        public int compare(AppJunkEntry app1, AppJunkEntry app2) {
            if (app1.selected == app2.selected) {
                return app1.label.compareTo(app2.label);
            }
            return app1.selected ? -1 : 1;
        }
    };

    public AppLockDao(Context context) {
        whiteList = new ArrayList<>();
        this.context = context;
        selectedApps = new ArrayList<>();
        lockedApps = new ArrayList<>();
    }

    /**
     * Shared instance; the context from the first call is kept.
     */
    public static AppLockDao getInstance(Context context){
        if(instance == null){
            instance = new AppLockDao(context);
        }
        return instance;
    }

    public void loadWhiteListApps(Consumer<List<AppJunkEntry>> consumer) {
        // The work runs on Schedulers.io and the consumer runs on the Android main thread; one
        // list is emitted.
        disposable = Observable.create(new ObservableOnSubscribe<List<AppJunkEntry>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppJunkEntry>> emitter) throws Exception {
                // Clears lockedPkgs and appends the resource whitelist to whiteList.
                loadWhiteList();
                selectedApps.clear();
                lockedApps.clear();
                final List<AppJunkEntry> result = new ArrayList<>();
                final List<AppJunkEntry> appJunkEntries = new ArrayList<>(
                        AppIconLoader.getInstalledApps(context).values());
                AppJunkEntry app;
                for (int i = 0; i < appJunkEntries.size(); i++) {
                    app = appJunkEntries.get(i);
                    if (whiteList.contains(app.packageName)) {
                        app.selected = true;
                        selectedApps.add(app);
                        lockedPkgs.add(app.packageName);
                        lockedApps.add(app);
                    }
                }
                // The result holds every installed app, not just the matches.
                result.addAll(appJunkEntries);
                Collections.sort(result, appComparator);
                emitter.onNext(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
    }

    public void loadLockedApps(Consumer<List<AppJunkEntry>> consumer) {
        disposable = Observable.create(new ObservableOnSubscribe<List<AppJunkEntry>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppJunkEntry>> emitter) throws Exception {
                // Adds to the current set without clearing it, so packages already present stay.
                // Example: {a} in memory plus {b} saved gives {a, b}.
                lockedPkgs.addAll(PreferenceUtils.getStringSet(context, "app_lock_key", new HashSet<String>()));
                selectedApps.clear();
                lockedApps.clear();
                final List<AppJunkEntry> result = new ArrayList<>();
                final List<AppJunkEntry> appJunkEntries = new ArrayList<>(
                        AppIconLoader.getInstalledApps(context).values());
                AppJunkEntry app;
                for (int i = 0; i < appJunkEntries.size(); i++) {
                    app = appJunkEntries.get(i);
                    if (lockedPkgs.contains(app.packageName)) {
                        app.selected = true;
                        selectedApps.add(app);
                        lockedApps.add(app);
                    }
                }
                result.addAll(appJunkEntries);
                Collections.sort(result, appComparator);
                emitter.onNext(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
    }

    public int getLockedCount() {
        // Counts as of the last load; addApp and removeApp leave lockedApps unchanged.
        return lockedApps == null ? 0 : lockedApps.size();
    }

    public List<AppJunkEntry> getLockedApps() {
        // Returns the live list, which the next load clears and refills.
        return lockedApps;
    }

    public int getSelectedCount() {
        return selectedApps == null ? 0 : selectedApps.size();
    }

    private void loadWhiteList() {
        lockedPkgs.clear();
        // Entries are appended on each call.
        final String[] white_apps = context.getResources().getStringArray(R.array.app_lock_white_list);
        for (int i = 0; i < white_apps.length; i++) {
            whiteList.add(white_apps[i]);
        }
    }

    public void reset() {
        // Clears the working sets but not whiteList.
        lockedPkgs.clear();
        selectedApps.clear();
        lockedApps.clear();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Changes memory only; save persists it.
     */
    public void removeApp(AppJunkEntry app) {
        lockedPkgs.remove(app.packageName);
        selectedApps.remove(app);
    }

    public void addApp(AppJunkEntry app) {
        lockedPkgs.add(app.packageName);
        selectedApps.add(app);
    }

    public void removeAndSave(AppJunkEntry app) {
        lockedPkgs.remove(app.packageName);
        selectedApps.remove(app);
        // Writes the full working set, replacing the saved one.
        PreferenceUtils.putStringSet(context, "app_lock_key", lockedPkgs);
    }

    public void addAndSave(AppJunkEntry app) {
        Log.d("AppLockDao" , "addAndSave-->"+app.packageName);
        lockedPkgs.add(app.packageName);
        selectedApps.add(app);
        PreferenceUtils.putStringSet(context, "app_lock_key", lockedPkgs);
    }

    /**
     * Persists changes made through addApp and removeApp.
     */
    public void save() {
        PreferenceUtils.putStringSet(context, "app_lock_key", lockedPkgs);
    }
}
