/*
 * Shared final step of the add-application-link wizard. clickCreate finds the visible submit
 * button and clears the fully-loaded marker from the applications list. It then submits and waits
 * for the button to disappear. Last, it binds the list page and waits for its first message to
 * show before returning it.
 */
package com.atlassian.webdriver.applinks.component.v1;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.applinks.component.FindUtils;
import com.atlassian.webdriver.applinks.page.v1.ListApplicationLinkPage;

import jakarta.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

public abstract class AbstractAddApplicationLinkDialogStep
{
    /**
     * Cast to JavascriptExecutor in clickCreate, so the injected driver must support script
     * execution.
     */
    @Inject
    WebDriver driver;

    @Inject
    protected PageBinder pageBinder;
    @Inject
    protected PageElementFinder elementFinder;

    protected ListApplicationLinkPage clickCreate()
    {
        final PageElement createButton = FindUtils.findVisibleBy(
                By.cssSelector("#add-application-link-dialog .wizard-submit"),
                elementFinder);

        // remove the "fully-loaded" marker from the application list before the link is created
        ((JavascriptExecutor) driver).executeScript("jQuery(\"#applicationsList\").removeClass(\"fully-loaded\")");

        // With the marker removed just before this click, a fully-loaded class seen afterwards
        // cannot be left over from the list as it was before the link was created.
        createButton.click();

        // Waiting for the submit button to vanish confirms the dialog has closed before the list
        // page is bound.
        Poller.waitUntilFalse(createButton.timed().isVisible());

        ListApplicationLinkPage listAppLinkPage = pageBinder.bind(ListApplicationLinkPage.class);

        //Make sure the user has been returned to the "List Application Links" page.
        Poller.waitUntilTrue(listAppLinkPage.isFirstMessageShown());

        return listAppLinkPage;
    }

}
