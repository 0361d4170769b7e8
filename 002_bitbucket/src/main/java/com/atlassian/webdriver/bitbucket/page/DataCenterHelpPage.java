/*
 * Tracks a help page that the application opens in a new browser window. Binding records the
 * current window, then polls until the driver, switched to the last window handle, shows a URL
 * matching one of the expected fragments. closeWindow closes that window and returns to the
 * recorded one, so it relies on the wait having run first.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.google.common.collect.Iterables;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.openqa.selenium.WebDriver;

public class DataCenterHelpPage
{
    @Inject
    protected Timeouts timeouts;
    @Inject
    private WebDriver driver;

    private String originWindow;

    @WaitUntil
    public void waitUntilNewWindowOpens()
    {
        originWindow = driver.getWindowHandle();
        // Each poll switches again, because the new window may not exist yet on the first attempt.
        Poller.waitUntil(Queries.forSupplier(timeouts, () -> {
                driver.switchTo().window(Iterables.getLast(driver.getWindowHandles()));
                return driver.getCurrentUrl();
            }), Matchers.anyOf(
                Matchers.containsString("Bitbucket+Data+Center"),
                Matchers.containsString("bitbucket-data-center"),
                Matchers.containsString("id.atlassian.com/login"))
        );
    }

    public void closeWindow()
    {
        driver.close();
        driver.switchTo().window(originWindow);
    }
}
