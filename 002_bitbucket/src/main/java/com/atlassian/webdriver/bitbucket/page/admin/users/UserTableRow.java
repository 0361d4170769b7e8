package com.atlassian.webdriver.bitbucket.page.admin.users;

import com.atlassian.webdriver.bitbucket.element.ConfirmDialog;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.page.admin.UserEditPage;

import org.openqa.selenium.By;

/**
 * Represents each row within the User table list for easier do and undo the simple functionality of clicking
 * rows and deleting users.
 *
 * @see com.atlassian.webdriver.bitbucket.page.admin.users.UserTablePage
 */
public class UserTableRow extends AbstractElementPageObject {
    /**
     * These three elements are located by annotation. Only the actions-menu button below is looked
     * up from this row's container.
     */
    @ElementBy(cssSelector = "[data-testid='confirm-action-modal']")
    private PageElement confirmDialog;

    @ElementBy(cssSelector = "[data-testid='user-row-delete-action']")
    private PageElement deleteActionButton;

    @ElementBy(cssSelector = "[data-testid='user-row-edit-action']")
    private PageElement editActionButton;

    private final PageElement userMeatballMenu;

    public UserTableRow(PageElement container) {
        super(container);
        // The menu button is searched inside this row's container, so menu actions apply to this
        // row's user.
        this.userMeatballMenu = container.find(By.cssSelector("[data-testid='user-row-more-actions-menu-button']"));
    }

    /**
     * Deletes a user through the row's actions menu and clicks "Confirm" in the confirmation dialog.
     */
    public void clickDelete() {
        // The delete action becomes visible only after the row menu opens. It is waited for before
        // clicking.
        userMeatballMenu.click();
        Poller.waitUntilTrue(deleteActionButton.timed().isVisible());
        deleteActionButton.click();

        ConfirmDialog deleteDialog = pageBinder.bind(ConfirmDialog.class, confirmDialog);
        // The button labelled "Confirm" is clicked, so the deletion is submitted without a further
        // step.
        deleteDialog.clickButton("Confirm");
    }

    /**
     * Opens the edit page through the row's actions menu.
     *
     * @return a {@link com.atlassian.webdriver.bitbucket.page.admin.UserEditPage} object
     */
    public UserEditPage clickEdit() {
        String username = getUsername().now();
        userMeatballMenu.click();
        Poller.waitUntilTrue(editActionButton.timed().isVisible());
        editActionButton.click();
        return pageBinder.bind(UserEditPage.class, username);
    }

    /**
     * Clicks on the link in the Name cell. This is an alternative to {@link #clickEdit()}.
     *
     * @return a {@link com.atlassian.webdriver.bitbucket.page.admin.UserEditPage} object
     */
    public UserEditPage clickName() {
        String username = getUsername().now();
        PageElement nameLink = getColumn("name").find(By.tagName("a"));
        Poller.waitUntilTrue(nameLink.timed().isVisible());
        nameLink.click();
        return pageBinder.bind(UserEditPage.class, username);
    }

    /**
     * Opens the row's actions menu and gets the delete action button.
     *
     * @return the delete action button from this row
     */
    public PageElement getDeleteActionButton() {
        // The menu is left open, so the caller can inspect or click the returned button.
        userMeatballMenu.click();
        Poller.waitUntilTrue(deleteActionButton.timed().isVisible());
        return deleteActionButton;
    }

    /**
     * @return The text (e.g. joe.blow@example.com) of the email column for this row.
     */
    public TimedQuery<String> getEmail() {
        // Each evaluation of the query re-reads the cell, which also waits for it to be visible.
        return Queries.forSupplier(timeouts, () -> getColumn("email").getText());
    }

    /**
     * @return the text (e.g. Joe Blow) of the name column for this row.
     */
    public TimedQuery<String> getName() {
        return Queries.forSupplier(timeouts, () -> getColumn("name").getText());
    }

    /**
     * @return The text (e.g. joe.blow) of the username column for this row.
     */
    public TimedQuery<String> getUsername() {
        return Queries.forSupplier(timeouts, () -> getColumn("username").getText());
    }

    /**
     * Returns the element for the specified column in this row.
     * Waits for it to be visible.
     * The section element passed in must match the text immediately after "col-"
     */
    private PageElement getColumn(String section) {
        // Builds the class name from the section, e.g. "email" gives "col-email". An invisible
        // column fails through Poller's timeout rather than returning.
        PageElement column = find(By.className("col-" + section));
        Poller.waitUntilTrue(column.timed().isVisible());
        return column;
    }
}
