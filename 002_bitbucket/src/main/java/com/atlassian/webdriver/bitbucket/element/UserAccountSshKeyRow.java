/*
 * SSH key row on the user account SSH settings page, adding expiry, last-authenticated, permission
 * and warning cells to the base row. After binding, an @Init hook caches each cell, searched
 * within this row. Each getter waits until its cell is visible, then returns the cell's text.
 * bindToNextPage binds the user account SSH settings page.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.binder.Init;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.page.UserAccountSshSettingsPage;

import org.openqa.selenium.By;

public class UserAccountSshKeyRow extends SshKeyRow<UserAccountSshSettingsPage> {
    /**
     * These four cells stay null until findColumns runs after binding.
     */
    private PageElement expiryDate;
    private PageElement lastAuthenticated;
    private PageElement permission;
    private PageElement warning;

    public UserAccountSshKeyRow(By locator) {
        super(locator);
    }

    public UserAccountSshKeyRow(By locator, TimeoutType timeoutType) {
        super(locator, timeoutType);
    }

    public UserAccountSshKeyRow(By locator, WebDriverLocatable parent) {
        super(locator, parent);
    }

    public UserAccountSshKeyRow(By locator, WebDriverLocatable parent, TimeoutType timeoutType) {
        super(locator, parent, timeoutType);
    }

    public UserAccountSshKeyRow(WebDriverLocatable locatable, TimeoutType timeoutType) {
        super(locatable, timeoutType);
    }

    /**
     * The columns are looked up in this row, not page-wide, so that each row reads its own.
     */
    @Init
    private void findColumns() {
        expiryDate = find(By.className("col-expiry"));
        lastAuthenticated = find(By.className("col-last-authenticated"));
        permission = find(By.className("col-permission"));
        // The warning is found by ssh-key-warning rather than a col- class.
        warning = find(By.className("ssh-key-warning"));
    }

    @Override
    protected UserAccountSshSettingsPage bindToNextPage() {
        // Binds a fresh settings page object each time this is called.
        return pageBinder.bind(UserAccountSshSettingsPage.class);
    }

    public String getExpiryDate() {
        Poller.waitUntilTrue(expiryDate.timed().isVisible());
        return expiryDate.getText();
    }

    public String getLastAuthenticated() {
        Poller.waitUntilTrue(lastAuthenticated.timed().isVisible());
        return lastAuthenticated.getText();
    }

    public String getPermission() {
        Poller.waitUntilTrue(permission.timed().isVisible());
        return permission.getText();
    }

    /**
     * Poller.waitUntilTrue fails on timeout, so calling this on a row without a visible warning
     * fails rather than returning empty text.
     */
    public String getWarning() {
        Poller.waitUntilTrue(warning.timed().isVisible());
        return warning.getText();
    }
}
