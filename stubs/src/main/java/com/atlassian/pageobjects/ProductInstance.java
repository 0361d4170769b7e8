// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects;

/**
 * One running instance of a product.
 */
public class ProductInstance
{
    private final String instanceId;
    private final String baseUrl;
    private final int httpPort;
    private final String contextPath;

    public ProductInstance(String instanceId, String baseUrl, int httpPort, String contextPath)
    {
        this.instanceId = instanceId;
        this.baseUrl = baseUrl;
        this.httpPort = httpPort;
        this.contextPath = contextPath;
    }

    public String getInstanceId()
    {
        return instanceId;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public int getHttpPort()
    {
        return httpPort;
    }

    public String getContextPath()
    {
        return contextPath;
    }
}
