/*
 * Wraps one service bean with its application's group maps to answer address lookups: either the
 * first server group, or the server group matched through a group name.
 */
package app.account;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceInfo
{
	private List<Map<String, Set<String>>> groupMaps;
	private ServiceBean serviceBean;

	public ServiceInfo(List<Map<String, Set<String>>> groupMaps, ServiceBean bean)
	{
		this.groupMaps = groupMaps;
		this.serviceBean = bean;
	}

	public String getServiceName()
	{
		return this.serviceBean.getServiceName();
	}

	/**
	 * Takes the first entry of the server list; a null entry gives null.
	 */
	public Map<String, String> getServingAddress()
	{
		Map<String, String> addressListMap = null;
		ServerGroup servingGroup = this.serviceBean.getServers()
			.get(0);
		if (servingGroup != null) {
			GrsLogger.logInfo("getAddress serving is not null.", false);
			addressListMap = servingGroup.getAddresses();
		} else {
			GrsLogger.logDebug("getAddress serving is null.", false);
			GrsLogger.logDebug("getAddress null.", false);
		}
		return addressListMap;
	}

	/**
	 * The first group map holding a non-empty set for groupName is used. The result is the addresses
	 * of the first server group whose name is in that set, or null when nothing matches.
	 */
	public Map<String, String> getAddressByGroup(String groupName)
	{
		Map<String, String> addressListMap = null;
		Set<String> targetServiceNames = null;

		Iterator<Map<String, Set<String>>> groupIt = this.groupMaps.iterator();

		// If no map matches, the loop ends holding the last map's value for groupName, which is
		// null or empty and so fails the check below.
		while (groupIt.hasNext()) {
			Map<String, Set<String>> item = groupIt.next();
			targetServiceNames = item.get(groupName);
			if ((targetServiceNames != null) && (!targetServiceNames.isEmpty())) {
				break;
			}
		}

		if ((targetServiceNames != null) && (!targetServiceNames.isEmpty()))
		{
			Iterator<ServerGroup> serviceIt = this.serviceBean.getServers().iterator();

			while (serviceIt.hasNext()) {
				ServerGroup group = serviceIt.next();
				// E.g. group maps [{g1: {a, b}}] and servers named x then a: g1 yields the
				// addresses of a, since x is not in the set.
				if (targetServiceNames.contains(group.getGroupName())) {
					addressListMap = group.getAddresses();
					break;
				}
			}

		}
		else {
			GrsLogger.logError("getAddress groups is null.", false);
		}return addressListMap;
	}
}
