package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * A dialog that asks to confirm a delete (or a like action, such as archiving), with a cancel
 * button ({@link #clickCancel()}) and a confirm button.
 *
 * @param <T> the page the dialog is shown on
 */
public class DeleteConfirmationDialog<T> extends Dialog2
{
    public DeleteConfirmationDialog(By locator)
    {
        super(locator);
    }

    public DeleteConfirmationDialog(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public DeleteConfirmationDialog(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }

    /**
     * Clicks the confirm button. The page reloads, so this does not wait on the dialog.
     */
    public void clickConfirm()
    {
        clickMainActionExpectingAnotherDialog();
    }
}
