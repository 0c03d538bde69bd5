/*
 * Keeps a process-wide map from service name to RemoteService class and makes a fresh instance by
 * reflection on each create, so services keep no state between calls. register and create may run
 * on any thread because the map is concurrent. Registering a name again replaces the earlier
 * class.
 */
package app.account;

import com.huawei.hmf.orb.aidl.communicate.DataBuffer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service classes of the remote module framework by name. RemoteBinder answers a call with a new
 * instance of the class registered under the call's name.
 */
public final class ServiceRegistry {
    private static final ServiceRegistry instance = new ServiceRegistry();

    /**
     * ConcurrentHashMap rejects null keys and values, so register with a null throws, and create
     * checks its name before the lookup.
     */
    private final Map<String, Class<? extends RemoteService>> services = new ConcurrentHashMap<>();

    /**
     * One call to a remote module: takes the request and returns the answer.
     */
    public interface RemoteService {
        DataBuffer call(RemoteBinder binder, DataBuffer request);
    }

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return instance;
    }

    public void register(String name, Class<? extends RemoteService> serviceClass) {
        services.put(name, serviceClass);
    }

    /**
     * Null for a null or unknown name, or a class that cannot be instantiated.
     */
    public RemoteService create(String name) {
        Class<? extends RemoteService> serviceClass = name == null ? null : services.get(name);
        if (serviceClass == null) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor. A missing constructor, one that is
            // inaccessible, or one that throws ends in the null return.
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Logger.error("ServiceRegistry", "Cannot create " + name + ": " + e);
            return null;
        }
    }
}
