/*
 * Mutable record for one app: package, label, cache and data sizes, path, icon and a selection
 * flag, all public.
 */
package best.phone.cleaner.boost.model;

import android.graphics.drawable.Drawable;

public class AppJunkEntry {
    // 包名
    public String packageName = null;
    // 应用名
    public String label = null;
    // 应用Cache大小
    public long cacheSize = 0;
    // 应用数据大小
    public long dataSize = 0;
    // 应用程序的位置
    public String path = null;
    // 图标
    public Drawable icon = null;
    // 是否选择了
    public boolean selected = false;
}
