/*
 * Plain holder for an application's name, cache-control value and service name list;
 * ApplicationManager keys applications by the name.
 */
package app.account;

import java.util.List;

public class GrsApplication
{

    public GrsApplication()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getCacheControl()
    {
        return cacheControl;
    }

    public void setCacheControl(long cacheControl)
    {
        this.cacheControl = cacheControl;
    }

    public List<String> getServices()
    {
        return services;
    }

    public void setServices(List<String> services)
    {
        this.services = services;
    }

    private String name;
    /**
     * Defaults to 0 when never set, the same value getCacheControl reports for an unknown
     * application.
     */
    private long cacheControl;
    private List<String> services;
}
