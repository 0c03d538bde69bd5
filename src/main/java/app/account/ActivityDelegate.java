/*
 * Lets a module supply the resources of an activity that the host shows. Modules call register
 * with the activity's class name before the activity exists; create looks that name up once and
 * fixes the module context for the delegate's lifetime. Each wrap method then returns the module's
 * object, or the host's own when nothing was registered.
 */
package app.account;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.huawei.hmf.orb.dexloader.ExposedActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives an ExposedActivity the resources, assets, theme and base context of the module that
 * registered a context for the activity's class. Without a module the host's own are kept.
 */
public class ActivityDelegate {
    /**
     * Shared by all threads; a later register for the same class replaces the earlier context, and
     * ConcurrentHashMap rejects a null context with an exception.
     */
    private static final Map<String, Context> moduleContexts = new ConcurrentHashMap<>();

    private final Context moduleContext;

    protected ActivityDelegate(Context moduleContext) {
        this.moduleContext = moduleContext;
    }

    /**
     * A module registers the context that holds its resources for the activity class it exposes.
     */
    public static void register(String activityClassName, Context moduleContext) {
        moduleContexts.put(activityClassName, moduleContext);
    }

    public static ActivityDelegate create(ExposedActivity host) {
        // Looked up by the runtime class's exact name, so a subclass of a registered activity
        // finds nothing and keeps the host's resources.
        return new ActivityDelegate(moduleContexts.get(host.getClass().getName()));
    }

    public void onActivityCreate(Bundle savedInstanceState) {
        Logger.info("ActivityDelegate", "onActivityCreate, module: " + (moduleContext != null));
    }

    public Resources wrapResources(Resources resources) {
        return moduleContext == null ? resources : moduleContext.getResources();
    }

    public AssetManager wrapAssets(AssetManager assets) {
        return moduleContext == null ? assets : moduleContext.getAssets();
    }

    public Resources.Theme wrapTheme(Resources.Theme theme) {
        return moduleContext == null ? theme : moduleContext.getTheme();
    }

    public Context wrapBaseContext(Context base) {
        return moduleContext == null ? base : moduleContext;
    }
}
