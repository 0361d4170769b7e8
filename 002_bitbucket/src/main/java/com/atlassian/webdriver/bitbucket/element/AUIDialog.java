package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * Base of the dialogs of the UI kit: the dialog element, whose kinds say where their title, body,
 * cancel link and main action are.
 */
public abstract class AUIDialog extends WebDriverElement
{
    protected AUIDialog(By locator)
    {
        super(locator);
    }

    protected AUIDialog(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    protected AUIDialog(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }

    /**
     * @return {@code true} once the dialog is open
     */
    public abstract TimedCondition isOpen();

    /**
     * Clicks the dialog's main action.
     */
    public void clickMainAction()
    {
        find(getMainActionLocator()).click();
    }

    abstract By getTitleLocator();

    abstract By getPanelBodyLocator();

    abstract By getCancelLinkLocator();

    abstract By getMainActionLocator();
}
