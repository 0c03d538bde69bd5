/*
 * loadModules rebuilds the list by reflection, creating each named class through its no-argument
 * constructor. The notify methods then call every listener that loaded, in the order of MODULES.
 * All three methods share one lock, so a notify never sees a half-built list. A notify called
 * before loadModules reaches no module.
 */
package app.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the modules' MainEntry classes by name and tells them when the application is created
 * and destroyed. A module whose class is not in the build is logged and skipped.
 */
public final class ModuleLoader {
    private static final String TAG = "ModuleLoader";

    private static final String[] MODULES = {
        "com.huawei.hms.core.MainEntry",
        "com.huawei.hms.push.MainEntry",
        "com.huawei.hms.auth.MainEntry",
        "com.huawei.hms.hwid.MainEntry"
    };

    private static final ModuleLoader instance = new ModuleLoader();

    private final List<LifecycleListener> modules = new ArrayList<>();

    private ModuleLoader() {
    }

    public static ModuleLoader getInstance() {
        return instance;
    }

    public synchronized void loadModules() {
        // Clearing first makes a second load replace the modules instead of adding them twice.
        modules.clear();
        for (String name : MODULES) {
            try {
                // asSubclass throws ClassCastException for a class that is not a
                // LifecycleListener, and the catch treats that like a missing class.
                modules.add(Class.forName(name).asSubclass(LifecycleListener.class).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
                Logger.warn(TAG, "Module " + name + " not loaded: " + e);
            }
        }
    }

    public synchronized void notifyCreated(Context context) {
        for (LifecycleListener module : modules) {
            module.onCreated(context);
        }
    }

    public synchronized void notifyDestroyed(Context context) {
        for (LifecycleListener module : modules) {
            module.onDestroyed(context);
        }
    }
}
