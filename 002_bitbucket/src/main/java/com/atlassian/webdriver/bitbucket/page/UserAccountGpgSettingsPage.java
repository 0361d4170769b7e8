/*
 * Page object for the account's GPG key settings page at /plugins/servlet/gpg/keys. When the
 * binder attaches it, init runs a script so delete buttons can be reached. getGpgKeys wraps each
 * row of the keys table in a UserAccountGpgKeyRow. Each click method moves on by binding a new
 * page object: the add-key page once the click has loaded it, or this same page again after a
 * confirm button appears and is pressed.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.binder.Init;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.UserAccountGpgKeyRow;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.Locators;

import java.util.List;
import java.util.stream.Collectors;

public class UserAccountGpgSettingsPage extends UserAccountSettingsPage {
    @ElementBy(id = "gpg-add-key-button")
    private PageElement addKeyButton;

    @ElementBy(id = "gpg-keys-table")
    private PageElement gpgKeysTable;

    @ElementBy(className = "confirm-button")
    private PageElement confirmButton;

    @Init
    public void init() {
        // The binder calls this after field injection, so it runs before any caller reads rows.
        ElementUtils.displayAllDeleteButtons(javascriptExecutor);
    }

    @Override
    public String getUrl() {
        return "/plugins/servlet/gpg/keys";
    }

    public List<UserAccountGpgKeyRow> getGpgKeys() {
        // Rows are read again on each call, and each row gets its own bound UserAccountGpgKeyRow;
        // an empty table gives an empty list.
        return gpgKeysTable.findAll(Locators.tableRow())
                .stream()
                .map(pageElement -> pageBinder.bind(UserAccountGpgKeyRow.class, pageElement))
                .collect(Collectors.toList());
    }

    public UserAccountAddGpgKeyPage clickAddKey() {
        // The click runs inside waitForPageLoad, so binding the add-key page below starts only
        // after navigation finishes; the cast types the lambda as a Runnable.
        waitForPageLoad((Runnable) () -> addKeyButton.click());
        return pageBinder.bind(UserAccountAddGpgKeyPage.class);
    }

    public UserAccountGpgSettingsPage clickConfirmButton() {
        // Waits until the confirm button is present before clicking; if it never appears, the wait
        // fails with this message.
        Poller.waitUntilTrue("Confirm button not found", confirmButton.timed().isPresent());
        confirmButton.click();
        // A new page object is bound instead of returning this, so the @Init step runs again for
        // the page after confirmation.
        return pageBinder.bind(UserAccountGpgSettingsPage.class);
    }
}
