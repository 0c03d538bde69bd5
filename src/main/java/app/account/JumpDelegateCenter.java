/*
 * Maps a jump URI to a delegate class and builds a fresh delegate for each request through
 * reflection. The static initializer fills the table once, registering only "Startup.Jump", and
 * also creates the singleton. getDelegate validates the URI and looks up the class. It returns
 * null when the lookup or the instantiation fails, and logs the failure in both cases.
 */
package app.account;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class JumpDelegateCenter {
    private static final Map<String, Class<? extends JumpActivityDelegate>> delegates = new HashMap<>();
    private static JumpDelegateCenter instance;

    static {
        delegates.put("Startup.Jump", StartupJumpDelegate.class);
        instance = new JumpDelegateCenter();
    }

    public static JumpDelegateCenter getInstance() {
        return instance;
    }

    private JumpDelegateCenter() {
    }

    /**
     * Throws for a null or empty uri. An unknown uri, or a class without an accessible no-argument
     * constructor, gives null instead of an exception, so callers must check the result.
     */
    public JumpActivityDelegate getDelegate(String uri) {
        if (TextUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("uri must not be null or empty.");
        }
        JumpActivityDelegate delegate = null;
        Class<? extends JumpActivityDelegate> delegateCls = findDelegateClass(uri);
        if (delegateCls == null) {
            Logger.error("JumpDelegateCenter", "Failed to find 'IJumpActivityDelegate'.");
        } else {
            try {
                // newInstance runs on every call, so each caller gets its own delegate object.
                delegate = delegateCls.newInstance();
            } catch (InstantiationException e) {
                Logger.debugWithThrowable("JumpDelegateCenter", "Exception when creating 'IJumpActivityDelegate' instance.", e);
                Logger.error("JumpDelegateCenter", "Exception when creating 'IJumpActivityDelegate' instance, ClassName: " + delegateCls.getName());
            } catch (IllegalAccessException e) {
                Logger.debugWithThrowable("JumpDelegateCenter", "Exception when creating 'IJumpActivityDelegate' instance.", e);
                Logger.error("JumpDelegateCenter", "Exception when creating 'IJumpActivityDelegate' instance, ClassName: " + delegateCls.getName());
            }
        }
        return delegate;
    }

    /**
     * Synchronizing on the singleton guards reads of the shared HashMap. Nothing writes to the map
     * after the static initializer.
     */
    private synchronized Class<? extends JumpActivityDelegate> findDelegateClass(String uri) {
        return delegates.get(uri);
    }
}
