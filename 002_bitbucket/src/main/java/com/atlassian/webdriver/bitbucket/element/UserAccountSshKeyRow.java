package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.page.UserAccountSshSettingsPage;

import org.openqa.selenium.By;

/**
 * A row on the user's SSH settings page, with expiry, last-authenticated, permission and warning
 * columns.
 */
public class UserAccountSshKeyRow extends SshKeyRow<UserAccountSshSettingsPage> {
    @ElementBy(className = "col-expiry")
    private PageElement expiryDate;
    @ElementBy(className = "col-last-authenticated")
    private PageElement lastAuthenticated;
    @ElementBy(className = "col-permission")
    private PageElement permission;
    @ElementBy(className = "ssh-key-warning")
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

    @Override
    protected UserAccountSshSettingsPage bindToNextPage() {
        // After an action on the row, the user SSH settings page is bound again.
        return pageBinder.bind(UserAccountSshSettingsPage.class);
    }

    /**
     * Each getter waits for its column to be visible. A row without that column fails with a
     * timeout instead of returning null or an empty string.
     */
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

    public String getWarning() {
        // For a key with no warning, this call times out.
        Poller.waitUntilTrue(warning.timed().isVisible());
        return warning.getText();
    }
}
