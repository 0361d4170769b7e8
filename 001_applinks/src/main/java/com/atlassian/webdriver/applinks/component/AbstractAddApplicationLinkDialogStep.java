/*
 * Base class for steps of the add-application-link dialog in browser tests. Its shared submit
 * routine clicks the dialog's visible create button and waits for the dialog to close. It then
 * binds the application links list page and returns it once that page shows a message.
 */
package com.atlassian.webdriver.applinks.component;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.AtlassianWebDriver;
import com.atlassian.webdriver.applinks.page.ListApplicationLinkPage;

import javax.inject.Inject;

import org.openqa.selenium.By;

public abstract class AbstractAddApplicationLinkDialogStep {
    @Inject
    AtlassianWebDriver driver;

    @Inject protected PageBinder pageBinder;
    @Inject protected PageElementFinder elementFinder;

    protected ListApplicationLinkPage clickCreate()
    {
        PageElement createButton = FindUtils.findVisibleBy(By.cssSelector("#add-application-link-dialog .wizard-submit"), elementFinder);
        // Reset the loaded marker on the applications list before submitting
        driver.executeScript("jQuery(\"#applicationsList\").removeClass(\"fully-loaded\")");
        createButton.click();
        // Binding waits for the button to disappear, so the list page is not bound while the
        // dialog is still open.
        Poller.waitUntilFalse(createButton.timed().isVisible());
        ListApplicationLinkPage listAppLinkPage = pageBinder.bind(ListApplicationLinkPage.class);
        // The page is returned only after a message appears. If none is shown, the poller's
        // timeout ends the step with a failure.
        Poller.waitUntilTrue(listAppLinkPage.isMessageShown());
        return listAppLinkPage;
    }
}
