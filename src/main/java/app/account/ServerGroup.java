/*
 * A named set of addresses held as a string map; ServiceInfo compares groupName with the service
 * names in its group index to choose one.
 */
package app.account;

import java.util.Map;

public class ServerGroup
{

    public ServerGroup()
    {
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public Map<String, String> getAddresses()
    {
        return addresses;
    }

    public void setAddresses(Map<String, String> addresses)
    {
        this.addresses = addresses;
    }

    private String groupName;
    private Map<String, String> addresses;
}
