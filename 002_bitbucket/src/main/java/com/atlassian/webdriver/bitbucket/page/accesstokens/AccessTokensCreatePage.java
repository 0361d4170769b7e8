package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

import org.hamcrest.core.IsEqual;

/**
 * Page object representing the page where access tokens can be created.
 */
public class AccessTokensCreatePage extends BitbucketPage {
    /**
     * A descendant selector that clicks the first primary button inside the buttons container.
     */
    @ElementBy(cssSelector = ".buttons-container .aui-button-primary")
    private PageElement createButton;

    @ElementBy(id = "access-token-expiry-disable")
    private PageElement disableExpiry;

    @ElementBy(id = "access-token-expiry-enable")
    private PageElement enableExpiry;

    @ElementBy(id = "expiryDays")
    private PageElement expiryField;

    @ElementBy(id = "token-name")
    private PageElement tokenNameField;

    /**
     * Whether the create new token form has a 'disable expiry' option.
     */
    public boolean canDisableExpiry() {
        // Checked once, without waiting; the option may be absent, for example when the admin
        // settings require expiry.
        return disableExpiry.isPresent();
    }

    /**
     * Create a new access token with the specified settings.
     *
     * @return The interstitial page containing the new access token.
     */
    public NewAccessTokenPage create() {
        createButton.click();
        // Binding only returns once the interstitial page that shows the token has loaded.
        return pageBinder.bind(NewAccessTokenPage.class);
    }

    /**
     * Disable expiry on the new access token.
     */
    public AccessTokensCreatePage disableExpiry() {
        disableExpiry.click();
        // Wait until the radio reports checked, so later steps act on the switched form and not on
        // the click still in flight.
        Poller.waitUntil(disableExpiry.timed().getAttribute("checked"), IsEqual.equalTo("true"));

        return this;
    }

    /**
     * Enable expiry on the new access token.
     */
    public AccessTokensCreatePage enableExpiry() {
        enableExpiry.click();
        Poller.waitUntil(enableExpiry.timed().getAttribute("checked"), IsEqual.equalTo("true"));

        return this;
    }

    /**
     * Get the current value in the expiry days field.
     */
    public String getExpiryDays() {
        return expiryField.getValue();
    }

    @Override
    public String getUrl() {
        return "/plugins/servlet/access-tokens/add";
    }

    /**
     * Set the specified expiry value in the form.
     */
    public AccessTokensCreatePage setExpiry(String expiryDays) {
        // Clearing first makes the typed text replace the old value instead of appending to it.
        // The poll then waits for an exact match, so setExpiry("30") returns only once the field
        // reads "30".
        expiryField.clear().type(expiryDays);
        Poller.waitUntil(expiryField.timed().getValue(), IsEqual.equalTo(expiryDays));
        return this;
    }

    /**
     * Select a project or repo level permission for the new access token.
     */
    public AccessTokensCreatePage setPermission(Permission permission) {
        // The permission's resource type decides which dropdown is used. Anything other than a
        // project or repository permission throws IllegalArgumentException.
        PermissionHelper.selectPermission(elementFinder, permission);
        return this;
    }

    /**
     * Set the specified name for the new access token.
     */
    public AccessTokensCreatePage setTokenName(String tokenName) {
        tokenNameField.clear().type(tokenName);
        Poller.waitUntil(tokenNameField.timed().getValue(), IsEqual.equalTo(tokenName));
        return this;
    }
}
