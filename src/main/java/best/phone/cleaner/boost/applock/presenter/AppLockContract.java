/*
 * Declares the callbacks a presenter uses to show the app list and the selected and locked counts.
 */
package best.phone.cleaner.boost.applock.presenter;

import best.phone.cleaner.boost.model.AppJunkEntry;

import java.util.List;

public class AppLockContract {
    public interface View {
        void setSelectedCount(int count);

        void setLockedCount(int count);

        void showApps(List<AppJunkEntry> apps);
    }
}
