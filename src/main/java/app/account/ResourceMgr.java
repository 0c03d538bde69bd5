package app.account;

import java.util.List;

/**
 * Resource management class.
 */
public class ResourceMgr {

    private ApplicationServiceQuery configMgr;


    /**
     * Load configuration data.
     *
     * @return true is load data success,else return false.
     */
    public boolean loadData(){
        // Call this before any getter and check the result; while configMgr is null every getter
        // below throws NullPointerException.
        configMgr = ConfigMgrProvider.getConfigMgr();
        if (configMgr != null) {
            GrsLogger.logInfo("ResourceMgr loadData configMgr is not null.", false);
            return true;
        } else {
            GrsLogger.logError("ResourceMgr loadData configMgr is null.", false);
            return false;
        }
    }

    /**
     *  Get all service names of the app.
     *
     * @param appName app name.
     * @return service names.
     */
    public List<String> getServiceNames(String appName){
        return configMgr.getApplicationServices(appName);
    }

    /**
     * get timestamp.
     *
     * @param appName app name.
     * @return timestamp.
     */
    public Long getTimestamp(String appName){
        // Returns a boxed Long; LocalQueryMgr unboxes it, so a null here fails there with
        // NullPointerException.
        return configMgr.getCacheControl(appName);
    }

    /**
     * get serviceInfo bean
     *
     * @param appName app name.
     * @param serviceName service name.
     * @return serviceInfo bean.
     */
    public ServiceInfo getServiceInfo(String appName , String serviceName){
        return configMgr.getServiceInfo(appName , serviceName);
    }
}
