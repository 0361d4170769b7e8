package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.query.Poller;

import org.openqa.selenium.By;

/**
 * An inline dialog: a panel shown next to the trigger that opens it.
 */
public class AUIInlineDialog extends WebDriverElement
{
    private final By triggerLocator;

    public AUIInlineDialog(By triggerLocator, By dialogLocator)
    {
        super(dialogLocator);
        this.triggerLocator = triggerLocator;
    }

    /**
     * Clicks the trigger unless the dialog is open already, then waits until it is shown.
     */
    public AUIInlineDialog open()
    {
        if (!isVisible())
        {
            getTriggerPageElement().click();
        }
        Poller.waitUntilTrue(timed().isVisible());
        return this;
    }

    protected PageElement getTriggerPageElement()
    {
        return pageBinder.bind(WebDriverElement.class, triggerLocator);
    }
}
