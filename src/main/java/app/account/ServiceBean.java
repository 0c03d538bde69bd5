/*
 * A service's name, cache key and ordered server groups. ServiceInfo treats the first group as the
 * serving one and scans the list for group matches.
 */
package app.account;

import java.util.List;

public class ServiceBean
{
	private String serviceName;
	private String cacheKey;
	private List<ServerGroup> servers;

	public String getCacheKey()
	{
		return this.cacheKey;
	}

	public void setCacheKey(String cacheKey)
	{
		this.cacheKey = cacheKey;
	}

	public String getServiceName()
	{
		return this.serviceName;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public List<ServerGroup> getServers()
	{
		return this.servers;
	}

	public void setServers(List<ServerGroup> servers)
	{
		this.servers = servers;
	}
}
