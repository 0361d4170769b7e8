/*
 * Admin page object for configuring the search server connection at
 * /plugins/servlet/search-server. The setters fill the form fluently. The base URL is typed
 * directly, while basic auth and AWS request signing first select the matching radio and wait for
 * the inputs it reveals before typing. clickSave waits for the save button to be enabled, submits,
 * and returns the first flag that appears. clickTestConnectionButton returns the connection
 * message once it is visible. The remaining methods read the connection status, the
 * disabled-fields message and whether the auth choices can be changed.
 */
package com.atlassian.webdriver.bitbucket.page.search;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.Flag;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;

import java.util.List;

import org.hamcrest.Matchers;

/**
 * Page object for the Search Settings administrator page.
 */
public class SearchSettingsPage extends BitbucketAdminPage {

    @ElementBy(name = "url")
    private PageElement searchBaseUrl;

    @ElementBy(cssSelector = "input[type='radio'][name='NONE']")
    private PageElement noneAuthRadio;

    @ElementBy(cssSelector = "input[type='radio'][name='BASIC']")
    private PageElement basicAuthRadio;

    /**
     * Unlike the other two auth radios, this one is matched by its name attribute alone.
     */
    @ElementBy(name = "AWS_REQUEST_SIGNING")
    private PageElement awsRegionRadio;

    @ElementBy(name = "username")
    private PageElement searchUsernameInput;

    @ElementBy(name = "password")
    private PageElement searchPasswordInput;

    @ElementBy(name = "awsRegion")
    private PageElement awsRegionInput;

    @ElementBy(cssSelector = "button[type='submit']")
    private PageElement saveButton;

    @ElementBy(cssSelector = "[data-testid=\"test-connection-message\"]")
    private PageElement testConnectionMessage;

    @ElementBy(id = "testConnectionButton")
    private PageElement testConnectionButton;

    @ElementBy(cssSelector = "[data-testid=\"search-configuration-disabled-information\"]")
    private PageElement disabledFieldsInfoMessage;

    @ElementBy(cssSelector = "[data-testid=\"search-configuration-lozenge\"]")
    private PageElement searchConnectionStatus;

    @ElementBy(cssSelector = "[data-testid=\"error-message\"]")
    private PageElement searchConnectionErrorMessage;

    @Override
    public String getUrl() {
        return "/plugins/servlet/search-server";
    }

    public PageElement clickTestConnectionButton() {
        testConnectionButton.click();
        Poller.waitUntilTrue(testConnectionMessage.timed().isVisible());
        return testConnectionMessage;
    }

    public Flag clickSave() {
        // The wait comes before the click so that the click reaches an enabled submit button.
        Poller.waitUntilTrue(saveButton.timed().isEnabled());
        saveButton.click();
        // Polls the flag list, using the page's timeouts, until at least one flag exists; if none
        // appears, the poll times out and throws.
        final List<Flag> flags = Poller.waitUntil(getAllFlags(), Matchers.not(Matchers.empty()));
        // Only the first flag is returned, whatever its kind, so callers should check its content.
        final Flag successAlert = flags.get(0);
        Poller.waitUntilTrue(successAlert.isVisible());
        return successAlert;
    }

    private TimedQuery<List<Flag>> getAllFlags() {
        // Wrapping getFlags as a supplier makes each poll read the flags currently on the page,
        // not a list captured once.
        return Queries.forSupplier(timeouts, this::getFlags);
    }

    /**
     * Returns a timed query so callers can poll for the status text to reach an expected value.
     */
    public TimedQuery getConnectionstatus() {
        return searchConnectionStatus.timed().getText();
    }

    public String getDisabledInfoMessage() {
        Poller.waitUntilTrue(disabledFieldsInfoMessage.timed().isVisible());
        return disabledFieldsInfoMessage.getText();
    }

    public PageElement getSaveButton() {
        return saveButton;
    }

    public SearchSettingsPage setSearchBaseUrl(String baseUrl) {
        // clear() returns the element, so the new URL replaces any previous value instead of being
        // appended to it.
        searchBaseUrl.clear().type(baseUrl);
        return this;
    }

    public SearchSettingsPage setAwsRegion(String awsRegion) {
        awsRegionRadio.select();
        // The region input is only waited on after its radio is selected, and typing begins once
        // it is visible.
        Poller.waitUntilTrue(awsRegionInput.timed().isVisible());
        awsRegionInput.clear().type(awsRegion);
        return this;
    }

    public SearchSettingsPage setBasicAuth(String username, String password) {
        basicAuthRadio.select();
        // The username and password inputs are awaited separately, so each one is visible before
        // any text is typed.
        Poller.waitUntilTrue(searchUsernameInput.timed().isVisible());
        Poller.waitUntilTrue(searchPasswordInput.timed().isVisible());
        searchUsernameInput.clear().type(username);
        searchPasswordInput.clear().type(password);
        return this;
    }

    public SearchSettingsPage setNoneAuthMethod() {
        // No dependent fields need waiting for; this only switches the auth radio.
        noneAuthRadio.select();
        return this;
    }

    public boolean isFormDisabled() {
        // Reads the current state once, without waiting. It is true only when all three auth
        // radios are disabled; a single enabled radio makes it false.
        return (!noneAuthRadio.isEnabled())
                && (!basicAuthRadio.isEnabled())
                && (!awsRegionRadio.isEnabled());
    }
}
