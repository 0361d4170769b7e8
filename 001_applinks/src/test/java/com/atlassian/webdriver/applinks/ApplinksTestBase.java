package com.atlassian.webdriver.applinks;

import com.atlassian.applinks.api.ApplicationId;
import com.atlassian.pageobjects.Page;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;

import standin.Store;

/**
 * The server's product is the host of the applinks screens; each test starts with no links.
 */
public abstract class ApplinksTestBase extends BrowserTestBase
{
    @After
    public void removeLinks()
    {
        store().getApplinks().forEach(applink -> store().removeApplink(applink.getId()));
    }

    /**
     * Logs in as the administrator and opens a page of the applinks list in the given generation.
     */
    protected static <P extends Page> P logInTo(int listVersion, Class<P> page)
    {
        store().setApplinksListVersion(listVersion);
        return product.visit(BitbucketLoginPage.class).loginAsSysAdmin(page);
    }

    protected static ApplicationId id(Store.Applink applink)
    {
        return new ApplicationId(applink.getId());
    }

    /**
     * @return a URL on this machine that answers but does not speak application links
     */
    protected static String nonUalUrl()
    {
        return host.getBaseUrl() + "/about";
    }

    /**
     * @return a URL on this machine that nothing answers
     */
    protected static String unreachableUrl() throws IOException
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return "http://localhost:" + socket.getLocalPort() + "/app";
        }
    }
}
