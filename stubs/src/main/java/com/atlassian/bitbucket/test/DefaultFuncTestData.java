// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.test;

/**
 * The server and the users a test runs against, from settings: {@code baseurl.bitbucket} (else
 * {@code http://localhost:7990/bitbucket}), {@code bitbucket.admin.user} and
 * {@code bitbucket.admin.password} (else admin/admin), {@code bitbucket.user} and
 * {@code bitbucket.user.password} (else user/user).
 */
public final class DefaultFuncTestData
{
    private DefaultFuncTestData()
    {
    }

    public static String getBaseURL()
    {
        return System.getProperty("baseurl.bitbucket", "http://localhost:7990/bitbucket");
    }

    public static String getAdminUser()
    {
        return System.getProperty("bitbucket.admin.user", "admin");
    }

    public static String getAdminPassword()
    {
        return System.getProperty("bitbucket.admin.password", "admin");
    }

    public static String getRegularUser()
    {
        return System.getProperty("bitbucket.user", "user");
    }

    public static String getRegularUserPassword()
    {
        return System.getProperty("bitbucket.user.password", "user");
    }
}
