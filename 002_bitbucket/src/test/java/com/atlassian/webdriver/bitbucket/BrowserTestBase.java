/*
 * Gives each browser test class one HostServer, started for BitbucketTestedProduct, and one
 * product made by TestedProductFactory. Both live in static fields, so every test of a class
 * shares the same server data and the same browser. Subclasses seed users, projects and settings
 * through store().
 */
package com.atlassian.webdriver.bitbucket;

import com.atlassian.pageobjects.TestedProductFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.HostServer;
import standin.Store;

/**
 * Starts the host stand-in and one browser per test class; each test starts logged out.
 */
public abstract class BrowserTestBase
{
    protected static HostServer host;
    protected static BitbucketTestedProduct product;

    @BeforeClass
    public static void startHostAndBrowser()
    {
        host = HostServer.start(BitbucketTestedProduct.class);
        product = TestedProductFactory.create(BitbucketTestedProduct.class);
    }

    @AfterClass
    public static void quitBrowser()
    {
        product.getTester().getDriver().quit();
    }

    @Before
    public void logOut()
    {
        product.getTester().getDriver().manage().deleteAllCookies();
    }

    protected static Store store()
    {
        // host is set only in startHostAndBrowser, so this may be called only once that has run.
        return host.getStore();
    }
}
