/*
 * Registers applications by name and keeps, per application name, its service beans, service
 * configs and a group-to-service-names index built from those configs. Lookups return null for
 * unknown names.
 */
package app.account;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ApplicationManager
{
	private Map<String, GrsApplication> applications = 
		new HashMap(16);
	private Map<String, Map<String, ServiceBean>> services = 
		new HashMap(16);
	private Map<String, Map<String, ServiceConfig>> groupMaps = 
		new HashMap(16);
	private Map<String, Map<String, Set<String>>> groupIndex = 
		new HashMap(16);

	public GrsApplication getApplication(String appName)
	{
		return this.applications.get(appName);
	}

	/**
	 * The application is always stored, replacing any with the same name; the service map, and the
	 * config map with its group index, are stored only when non-empty, so re-adding with empty
	 * maps keeps the earlier entries.
	 */
	public void addApplication(GrsApplication app, Map<String, ServiceBean> serviceMap, Map<String, ServiceConfig> serviceConfigMap)
	{
		String name = app.getName();
		this.applications.put(name, app);

		if ((serviceMap == null) || (serviceMap.isEmpty()))
			GrsLogger.logWarn("loadAppliaction services is null.", false);
		else {
			GrsLogger.logInfo("loadAppliaction services is not null.", false);
			this.services.put(name, serviceMap);
		}

		if ((serviceConfigMap != null) && (!serviceConfigMap.isEmpty())) {
			this.groupMaps.put(name, serviceConfigMap);
			Map<String, Set<String>> serviceGroupIndex = ServiceGroupMapper.buildGroupIndex(serviceConfigMap);
			this.groupIndex.put(name, serviceGroupIndex);
		}
	}

	public ServiceBean getService(String appName, String serviceName)
	{
		// Null when the application has no stored services or the name is unknown.
		Map<String, ServiceBean> serviceMap = this.services.get(appName);
		ServiceBean service = null;

		if ((serviceMap != null) && (!serviceMap.isEmpty())) {
			GrsLogger.logInfo("getService services is not null.", false);
			service = serviceMap.get(serviceName);
		} else {
			GrsLogger.logError("getService services is null.", false);
		}return service;
	}

	public Map<String, Set<String>> getGroupIndex(String appName)
	{
		return this.groupIndex.get(appName);
	}
}
