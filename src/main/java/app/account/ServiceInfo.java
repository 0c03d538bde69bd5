package app.account;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceInfo
{
	private List<Map<String, Set<String>>> groupMaps;
	private ServiceBean serviceBean;

	public ServiceInfo(List<Map<String, Set<String>>> groupMap, ServiceBean bean)
	{
		this.groupMaps = groupMap;
		this.serviceBean = bean;
	}

	public String getServiceName()
	{
		return this.serviceBean.getServiceName();
	}

	/**
	 * The first server group is treated as the serving one. The servers list must be non-null and
	 * non-empty, or get(0) throws.
	 */
	public Map<String, String> getServingAddress()
	{
		Map addressListMap = null;
		ServerGroup freshesetGroup = (ServerGroup) this.serviceBean.getServers()
			.get(0);
		if (freshesetGroup != null) {
			GrsLogger.logInfo("getAddress serving is not null.", false);
			addressListMap = freshesetGroup.getAddresses();
		} else {
			GrsLogger.logDebug("getAddress serving is null.", false);
			GrsLogger.logDebug("getAddress null.", false);
		}
		return addressListMap;
	}

	/**
	 * The first group map holding a non-empty set for mGroup is used. The result is the addresses
	 * of the first server group whose name is in that set, or null when nothing matches.
	 */
	public Map<String, String> getAddressByGroup(String mGroup)
	{
		Map addressListMap = null;
		Set targetServiceNames = null;

		Iterator groupIt = this.groupMaps.iterator();

		while (groupIt.hasNext()) {
			Map item = (Map) groupIt.next();
			targetServiceNames = (Set) item.get(mGroup);
			if ((targetServiceNames != null) && (!targetServiceNames.isEmpty())) {
				break;
			}
		}

		if ((targetServiceNames != null) && (!targetServiceNames.isEmpty()))
		{
			Iterator serviceIt = this.serviceBean.getServers().iterator();

			while (serviceIt.hasNext()) {
				ServerGroup group = (ServerGroup) serviceIt.next();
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
