/*
 * Page object for the admin page that sets a maximum expiry for access tokens, reached at a fixed
 * servlet path. Methods pick the enable or disable option, type an expiry in days and save. After
 * each action they use Poller to wait until the page shows the change, and they return the page so
 * calls chain. Saving needs a confirmation dialog to be accepted.
 */
package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

import org.hamcrest.core.IsEqual;
import org.openqa.selenium.By;

public class AccessTokensSettingsPage extends BitbucketPage {

    @ElementBy(id = "are-you-sure-dialog")
    private PageElement confirmationDialog;

    @ElementBy(id = "access-token-admin-expiry-disable")
    private AuiCheckbox disableExpiry;

    @ElementBy(id = "access-token-admin-expiry-enable")
    private AuiCheckbox enableExpiry;

    @ElementBy(className = "aui-button-primary")
    private PageElement save;

    @ElementBy(cssSelector = ".aui-button-primary .aui-spinner")
    private PageElement spinner;

    @ElementBy(id = "token-expiry")
    private PageElement tokenExpiry;

    /**
     * When confirm is true, waits for the are-you-sure dialog and clicks its confirm button before
     * checking the selection; with false the dialog is not handled.
     */
    public AccessTokensSettingsPage disableMaxExpiry(boolean confirm) {
        disableExpiry.click();
        if (confirm) {
            Poller.waitUntilTrue(confirmationDialog.timed().isVisible());
            confirmationDialog.find(By.className("confirm-button")).click();
        }
        // The checked attribute is compared as the string "true", so the wait ends only once the
        // option reports checked.
        Poller.waitUntil(disableExpiry.timed().getAttribute("checked"), IsEqual.equalTo("true"));
        return this;
    }

    public AccessTokensSettingsPage enableMaxExpiry() {
        enableExpiry.click();
        Poller.waitUntil(enableExpiry.timed().getAttribute("checked"), IsEqual.equalTo("true"));
        return this;
    }

    @Override
    public String getUrl() {
        return "/plugins/servlet/access-tokens/admin";
    }

    public AccessTokensSettingsPage save() {
        // Every save is confirmed through the same dialog used when disabling expiry.
        Poller.waitUntilTrue(save.timed().isEnabled());
        save.click();
        Poller.waitUntilTrue(confirmationDialog.timed().isVisible());
        confirmationDialog.find(By.className("confirm-button")).click();
        // The spinner inside the primary button disappearing marks the save as finished before the
        // caller continues.
        Poller.waitUntilFalse(spinner.timed().isVisible());
        return this;
    }

    public AccessTokensSettingsPage setExpiry(String expiryDays) {
        // Clearing first makes the typed days replace any existing value, so for "30" the wait
        // expects the field to hold exactly "30".
        tokenExpiry.clear().type(expiryDays);
        Poller.waitUntil(tokenExpiry.timed().getValue(), IsEqual.equalTo(expiryDays));
        return this;
    }
}
