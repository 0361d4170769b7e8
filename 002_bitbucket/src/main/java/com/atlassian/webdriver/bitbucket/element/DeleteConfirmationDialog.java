package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

import org.openqa.selenium.By;

/**
 * Asks to confirm deleting something shown on a page; confirming returns to that page.
 *
 * @param <T> the page the dialog was opened from
 */
public class DeleteConfirmationDialog<T extends BitbucketPage> extends Dialog2
{
    private final T page;

    public DeleteConfirmationDialog(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
        this.page = null;
    }

    public DeleteConfirmationDialog(By locator, T page)
    {
        super(locator);
        this.page = page;
    }

    /**
     * Confirms, which closes the dialog.
     *
     * @return the page the dialog was opened from, or {@code null} when it was not given one
     */
    public T clickConfirm()
    {
        clickMainAction();
        return page;
    }
}
