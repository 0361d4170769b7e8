/*
 * Page object for the mirror page that holds notifications. Its URL defaults to /mirror, and a
 * different starting path can be given. isHere always compares the current URL, ignoring query
 * parameters, with the /mirror path. Every page shares one NullHeader, whose methods all throw the
 * exception built by BitbucketMirrorTestedProduct.unsupported().
 */
package com.atlassian.webdriver.bitbucket.page.mirror;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.component.Header;
import com.atlassian.pageobjects.component.WebSudoBanner;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.page.HomePage;
import com.atlassian.webdriver.bitbucket.page.AbstractPage;

import org.openqa.selenium.By;

/**
 * Page to which the mirror redirects for notifications.
 */
public class MirrorNotificationPage extends AbstractPage implements HomePage<MirrorNotificationPage.NullHeader>
{
    private static final String MIRRORING_REDIRECT_PATH = "/mirror";
    /**
     * Holds no state, so one instance serves every page.
     */
    private static final NullHeader NULL_HEADER = new NullHeader();

    /**
     * Only changes where navigation starts; isHere still expects the browser to end on the /mirror
     * path.
     */
    private String initialPath;

    public MirrorNotificationPage()
    {
        this(MIRRORING_REDIRECT_PATH);
    }

    public MirrorNotificationPage(String initialPath)
    {
        this.initialPath = initialPath;
    }

    @Override
    public NullHeader getHeader()
    {
        return NULL_HEADER;
    }

    @Override
    public String getUrl()
    {
        return initialPath;
    }

    @Override
    public boolean isHere()
    {
        // Ignore query parameters:
        return getUrlWithoutVariables(driver.getCurrentUrl()).endsWith(getUrlWithoutVariables(MIRRORING_REDIRECT_PATH));
    }

    public boolean hasStatusMessage()
    {
        PageElement statusMessage = elementFinder.find(By.id("mirror-status-message"));
        // Waits up to the default timeout and returns false instead of throwing when the message
        // never appears.
        return statusMessage.timed().isVisible().byDefaultTimeout();
    }

    public static class NullHeader implements Header
    {
        //
        // Unsupported header elements in the mirror.
        //
        @Override
        public boolean isLoggedIn()
        {
            throw BitbucketMirrorTestedProduct.unsupported();
        }

        @Override
        public <M extends Page> M logout(Class<M> nextPage)
        {
            throw BitbucketMirrorTestedProduct.unsupported();
        }

        @Override
        public WebSudoBanner getWebSudoBanner()
        {
            throw BitbucketMirrorTestedProduct.unsupported();
        }
    }
}
