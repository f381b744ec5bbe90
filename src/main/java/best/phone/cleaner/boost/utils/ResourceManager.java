package best.phone.cleaner.boost.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app icons loaded for the lists, so each icon is read from the package manager once.
 * release() frees them; the next use starts empty.
 */
public class ResourceManager {
    private static ResourceManager instance;

    private final Context context;
    /** Icon states by package name; each caller gets its own Drawable made from the state. */
    private final Map<String, Drawable.ConstantState> icons = new HashMap<>();

    private ResourceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One instance per application. */
    public static synchronized ResourceManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ResourceManager(context);
        }
        return instance;
    }

    /**
     * The cached icon of packageName, or null when none is cached.
     */
    public synchronized Drawable getIcon(String packageName) {
        Drawable.ConstantState state = icons.get(packageName);
        return state == null ? null : state.newDrawable(context.getResources());
    }

    public synchronized void putIcon(String packageName, Drawable icon) {
        Drawable.ConstantState state = icon.getConstantState();
        if (state != null) {
            icons.put(packageName, state);
        }
    }

    /**
     * Frees the cached icons and this instance.
     */
    public void release() {
        synchronized (ResourceManager.class) {
            synchronized (this) {
                icons.clear();
            }
            if (instance == this) {
                instance = null;
            }
        }
    }
}
