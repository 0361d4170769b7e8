package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * Base for AUI dialogs: the dialog element, with its main action and its cancel link found by the
 * locators that each kind of dialog gives.
 */
public abstract class AUIDialog extends WebDriverElement
{
    public AUIDialog(By locator)
    {
        super(locator);
    }

    public AUIDialog(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public AUIDialog(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }

    /**
     * @return {@code true} once the dialog is open
     */
    public abstract TimedCondition isOpen();

    /**
     * Clicks the dialog's main action, such as "Confirm" or "Save".
     */
    public void clickMainAction()
    {
        find(getMainActionLocator()).click();
    }

    /**
     * Clicks the dialog's cancel link.
     */
    public void clickCancel()
    {
        find(getCancelLinkLocator()).click();
    }

    abstract By getTitleLocator();

    abstract By getPanelBodyLocator();

    abstract By getCancelLinkLocator();

    abstract By getMainActionLocator();
}
