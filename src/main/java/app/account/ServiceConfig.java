/*
 * Serializable per-service settings. Of its fields only groups can be read back, and
 * ServiceGroupMapper reads it to build each application's group index.
 */
package app.account;

import java.io.Serializable;
import java.util.Set;

public class ServiceConfig implements Serializable
{
	private String serviceName;
	private String domain;
	private String host;
	/**
	 * A null set leaves the service out of the index.
	 */
	private Set<String> groups;

	public ServiceConfig()
	{
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public Set<String> getGroups()
	{
		return this.groups;
	}

	public void setGroups(Set<String> groups)
	{
		this.groups = groups;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}
}
