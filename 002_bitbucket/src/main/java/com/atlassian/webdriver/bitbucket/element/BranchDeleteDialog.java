package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import org.openqa.selenium.By;

/**
 * The dialog that confirms deleting a branch from the branch list.
 */
public class BranchDeleteDialog extends AbstractElementPageObject
{
    public BranchDeleteDialog(PageElement container)
    {
        super(container);
    }

    /**
     * Confirms, and returns once the dialog has left the page.
     */
    public void clickConfirm()
    {
        container.find(By.className("confirm-button")).click();
        Poller.waitUntilFalse("The dialog should be closed", container.timed().isPresent());
    }
}
