/*
 * Read-only queries over an ApplicationManager: application fields with defaults for unknown
 * names, and service lookups wrapped with the application's group index into a ServiceInfo.
 */
package app.account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationServiceQuery
{
	private ApplicationManager applicationManager;

	public ApplicationServiceQuery(ApplicationManager applicationManager)
	{
		this.applicationManager = applicationManager;
	}

	public GrsApplication getApplication(String appName)
	{
		GrsApplication application = null;
		// A null manager gives null for every application, and so null services and a 0 cache
		// control in the two methods below.
		if (this.applicationManager == null) {
			GrsLogger.logWarn("getApplication applicationMgr is null.", false);
		} else {
			application = this.applicationManager.getApplication(appName);
		}
		return application;
	}

	public List<String> getApplicationServices(String appName)
	{
		GrsApplication application = getApplication(appName);
		List services = null;

		if (application == null)
			GrsLogger.logError("getApplicationServiceList application is null.",
				false);
		else
			services = application.getServices();
		return services;
	}

	public Long getCacheControl(String appName)
	{
		GrsApplication application = getApplication(appName);
		// 0 is returned when the application is unknown, so callers cannot tell it apart from a
		// stored 0.
		Long cacheControl = Long.valueOf(0L);

		if (application == null)
			GrsLogger.logWarn("getCacheControl application is null.", false);
		else
			cacheControl = Long.valueOf(application.getCacheControl());
		return cacheControl;
	}

	public ServiceInfo getServiceInfo(String appName, String serviceName)
	{
		ServiceBean service = this.applicationManager.getService(appName, 
			serviceName);
		ServiceInfo serviceInfo = null;

		// Null when the manager has no such service; otherwise a new ServiceInfo is built on each
		// call.
		if (service != null) {
			GrsLogger.logInfo("getApplicationServiceInfo service is not null.", false);
			serviceInfo = buildServiceInfo(appName, service);
		} else {
			GrsLogger.logDebug("getApplicationServiceInfo is null.", false);
		}return serviceInfo;
	}

	private ServiceInfo buildServiceInfo(String appName, ServiceBean bean)
	{
		List groupMaps = getGroupMaps(appName, bean.getCacheKey());
		return new ServiceInfo(groupMaps, bean);
	}

	/**
	 * Returns a list holding the application's group index when that index is non-empty, else an
	 * empty list; ServiceInfo searches these maps in order.
	 */
	private List<Map<String, Set<String>>> getGroupMaps(String appName, String cacheKey)
	{
		List groupMaps = new ArrayList(16);

		Map groupIndex = this.applicationManager.getGroupIndex(appName);
		if ((groupIndex != null) && (!groupIndex.isEmpty())) {
			groupMaps.add(groupIndex);
		}
		return groupMaps;
	}
}
