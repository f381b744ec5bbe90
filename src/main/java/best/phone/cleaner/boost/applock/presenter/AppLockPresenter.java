/*
 * Connects a view to the shared AppLockDao. Loads hand the sorted app list and both counts to the
 * view on the main thread. lockApp and unlockApp set the entry's selected flag and change only the
 * in-memory set, while addLockedApp and removeLockedApp also save it. setView must run before a
 * load finishes or a selection changes, since view is used without a check.
 */
package best.phone.cleaner.boost.applock.presenter;

import io.reactivex.functions.Consumer;

import android.content.Context;
import android.text.TextUtils;

import best.phone.cleaner.boost.applock.manager.AppLockDao;
import best.phone.cleaner.boost.model.AppJunkEntry;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import java.util.List;

public class AppLockPresenter{

    private final AppLockDao dao;
    private AppLockContract.View view;
    private Context context;

    public AppLockPresenter(Context context) {
        this.context = context;
        // Shares the dao singleton with any other presenter.
        dao = AppLockDao.getInstance(context);
    }

    public void loadWhiteListApps() {

        dao.loadWhiteListApps(new Consumer<List<AppJunkEntry>>() {
            @Override
            public void accept(List<AppJunkEntry> data) throws Exception {
                view.showApps(data);
                // Counts are read after the load has rebuilt the dao lists.
                view.setLockedCount(dao.getLockedCount());
                view.setSelectedCount(dao.getSelectedCount());
            }
        });
    }

    public void loadLockedApps() {
        dao.loadLockedApps(new Consumer<List<AppJunkEntry>>() {
            @Override
            public void accept(List<AppJunkEntry> data) throws Exception {
                view.showApps(data);
                view.setLockedCount(dao.getLockedCount());
                view.setSelectedCount(dao.getSelectedCount());
            }
        });
    }

    public void lockApp(AppJunkEntry app) {
        app.selected = true;
        // Not saved until the dao's save is called.
        dao.addApp(app);
        view.setSelectedCount(dao.getSelectedCount());
    }

    public void unlockApp(AppJunkEntry app) {
        app.selected = false;
        dao.removeApp(app);
        view.setSelectedCount(dao.getSelectedCount());

    }

    public void addLockedApp(AppJunkEntry app) {
        app.selected = true;
        dao.addAndSave(app);
        view.setSelectedCount(dao.getSelectedCount());
    }

    public void removeLockedApp(AppJunkEntry app) {
        app.selected = false;
        dao.removeAndSave(app);
        view.setSelectedCount(dao.getSelectedCount());
    }

    public int hasPassword() {
        String password = PreferenceUtils.getString(
                context, "app_lock_password", "");
        // Returns 1 when a non-empty password is stored, 0 when it is missing or empty.
        return TextUtils.isEmpty(password) ? 0 : 1;
    }

    public void setView(AppLockContract.View view) {
        this.view = view;
    }

    public void release() {
        // Resets the shared dao, which affects every other user of it.
        dao.reset();
    }
}
