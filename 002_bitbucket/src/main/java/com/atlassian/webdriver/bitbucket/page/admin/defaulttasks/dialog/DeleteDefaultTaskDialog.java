package com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

/**
 * Bound without a container, so both buttons are looked up on the whole page.
 */
public class DeleteDefaultTaskDialog {

    @ElementBy(cssSelector = "[data-testid='default-tasks-delete-modal-confirm-button']")
    private PageElement submitButton;

    @ElementBy(cssSelector = "[data-testid='default-tasks-delete-modal-cancel-button']")
    private PageElement cancelButton;

    /**
     * Submit the delete default task modal and waits until the modal has closed before returning
     */
    public void submit() {
        submitButton.click();
        // Waiting for the button to disappear stands in for the modal closing. Without it, later
        // steps could hit the modal that still covers the page.
        Poller.waitUntilFalse(submitButton.timed().isVisible());
    }

    /**
     * Cancels the delete default task modal and waits until the modal has closed before returning
     */
    public void cancel() {
        cancelButton.click();
        Poller.waitUntilFalse(cancelButton.timed().isVisible());
    }
}
