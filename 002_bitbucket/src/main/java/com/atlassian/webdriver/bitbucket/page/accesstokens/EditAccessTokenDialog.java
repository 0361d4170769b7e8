/*
 * Drives the dialog for editing an existing access token. The setters type a new name or expiry,
 * or pick a permission, and return the dialog so calls can be chained. Each text setter waits
 * until the field shows exactly the typed value. saveAndClose clicks the save button, waits for
 * the dialog to close, then rebinds the page that opened it.
 */
package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.Dialog2;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class EditAccessTokenDialog extends Dialog2 {
    /**
     * The page that opened the dialog; it is rebound after saving so the caller gets a fresh page
     * object.
     */
    private final AbstractAccessTokensPage parentPage;

    @Inject
    protected PageElementFinder elementFinder;

    public EditAccessTokenDialog(final By locator, final AbstractAccessTokensPage page) {
        super(locator);
        this.parentPage = page;
    }

    public AbstractAccessTokensPage saveAndClose() {
        // Link-styled buttons are excluded, so this matches the non-link button in the dialog's
        // button group.
        PageElement editButton = find(By.cssSelector(".buttons-container .buttons :not(.aui-button-link)"));
        editButton.click();
        // Rebinding only after the dialog has closed builds the page object from the page as it is
        // after the save.
        Poller.waitUntilFalse(isOpen());
        return parentPage.rebind();
    }

    public EditAccessTokenDialog setExpiry(final String newExpiry) {
        PageElement expiryField = find(By.id("token-expiry"));
        expiryField.clear().type(newExpiry);
        Poller.waitUntilEquals(newExpiry, expiryField.timed().getValue());
        return this;
    }

    public EditAccessTokenDialog setProjectPermission(Permission newProjectPermission) {
        // The helper picks the project or repository dropdown from the permission's own resource
        // type. The dropdown that gets set follows the argument, not this method's name.
        PermissionHelper.selectPermission(elementFinder, newProjectPermission);
        return this;
    }

    public EditAccessTokenDialog setRepositoryPermission(Permission newRepoPermission) {
        PermissionHelper.selectPermission(elementFinder, newRepoPermission);
        return this;
    }

    public EditAccessTokenDialog setTokenName(final String newName) {
        PageElement nameField = find(By.id("token-name"));
        nameField.clear().type(newName);
        Poller.waitUntilEquals(newName, nameField.timed().getValue());
        return this;
    }
}
