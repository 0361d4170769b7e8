/*
 * Base page object for one row of an SSH key table, typed by the page object that bindToNextPage
 * returns. After binding, an @Init hook caches this row's label element, and getKeyLabel waits for
 * it to be visible before reading its text. clickDelete runs the whole delete flow: it opens the
 * row's dropdown, clicks the delete action, waits for the modal and an enabled delete button,
 * clicks it, and returns once the modal is hidden.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.binder.Init;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import jakarta.annotation.Nonnull;
import jakarta.inject.Inject;

import org.openqa.selenium.By;

public abstract class SshKeyRow<T> extends LegacyElementPageObject {
    /**
     * Used for page-wide lookups: the delete action and the delete modal are searched outside the
     * row.
     */
    @Inject
    private PageElementFinder elementFinder;

    /**
     * Stays null until findLabel runs after binding, so the label methods need a bound instance.
     */
    private PageElement sshKeyLabel;

    protected SshKeyRow(@Nonnull PageElement pageElement) {
        super(pageElement);
    }

    public SshKeyRow(By locator) {
        super(locator);
    }

    public SshKeyRow(By locator, TimeoutType timeoutType) {
        super(locator, timeoutType);
    }

    public SshKeyRow(By locator, WebDriverLocatable parent) {
        super(locator, parent);
    }

    public SshKeyRow(By locator, WebDriverLocatable parent, TimeoutType timeoutType) {
        super(locator, parent, timeoutType);
    }

    public SshKeyRow(WebDriverLocatable locatable, TimeoutType timeoutType) {
        super(locatable, timeoutType);
    }

    /**
     * The label is looked up in this row, not page-wide, so that each row reads its own.
     */
    @Init
    private void findLabel() {
        sshKeyLabel = find(By.className("ssh-key-label"));
    }

    public void clickDelete() {
        // The trigger is searched within this row, so the menu that opens belongs to this key.
        final PageElement dropdownTriggerButton = find(By.cssSelector("[data-testid='ssh-key-dropdown-trigger-button']"));
        dropdownTriggerButton.click();

        // The delete action is searched page-wide rather than inside the row.
        final PageElement deleteActionButton = elementFinder.find(By.cssSelector("[data-testid='ssh-key-actions-delete']"));
        ElementUtils.makeVisible(deleteActionButton).click();

        final PageElement deleteDialog = elementFinder.find(By.cssSelector("[data-testid='ssh-key-delete-modal']"));
        Poller.waitUntilTrue(deleteDialog.timed().isVisible());

        final PageElement deleteButton = deleteDialog.find(By.className("ssh-key-delete-dialog-delete-button"));
        Poller.waitUntilTrue(deleteButton.timed().isVisible());
        // Waits for disabled="true" to go away so that the click lands on an enabled button.
        Poller.waitUntilFalse(deleteButton.timed().hasAttribute("disabled", "true"));
        deleteButton.click();

        // Returns only after the modal is hidden.
        Poller.waitUntilFalse(deleteDialog.timed().isVisible());
    }

    public String getKeyLabel() {
        Poller.waitUntilTrue(isKeyLabelVisible());
        return sshKeyLabel.getText();
    }

    public TimedCondition isKeyLabelVisible() {
        return sshKeyLabel.timed().isVisible();
    }

    /**
     * Subclasses bind and return the page that follows, of type T.
     */
    protected abstract T bindToNextPage();
}
