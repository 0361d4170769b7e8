package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.binder.Init;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * Base of the dialogs: the dialog element, and its title, panel body, cancel link and main action,
 * found inside it by the locators a subclass gives.
 */
public abstract class AUIDialog extends WebDriverElement
{
    protected PageElement dialogPanelBody;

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

    @Init
    public void findPanelBody()
    {
        dialogPanelBody = find(getPanelBodyLocator());
    }

    /**
     * @return whether the dialog is open
     */
    public abstract TimedCondition isOpen();

    abstract By getTitleLocator();

    abstract By getPanelBodyLocator();

    abstract By getCancelLinkLocator();

    abstract By getMainActionLocator();

    /**
     * Clicks the main action and waits until the dialog has closed.
     */
    public void clickMainAction()
    {
        clickMainActionExpectingAnotherDialog();
        waitUntilDismissed();
    }

    /**
     * Clicks the main action without waiting for the dialog to close: it opens another one.
     */
    public void clickMainActionExpectingAnotherDialog()
    {
        find(getMainActionLocator()).click();
    }

    /**
     * Clicks the cancel link and waits until the dialog has closed.
     */
    public void clickCancel()
    {
        find(getCancelLinkLocator()).click();
        waitUntilDismissed();
    }

    public void waitUntilDismissed()
    {
        Poller.waitUntilFalse(isOpen());
    }

    /**
     * Waits until the blanket behind the dialogs, {@code .aui-blanket}, is hidden.
     */
    public void waitUntilBlanketHidden()
    {
        Poller.waitUntilFalse(pageBinder.bind(WebDriverElement.class, By.className("aui-blanket")).timed().isVisible());
    }
}
