/*
 * Page object for the dialog that creates an outgoing OAuth2 link, used by browser tests to fill
 * in and read back its form. On binding it waits until the dialog, the scope dropdown toggle, both
 * credential inputs and the submit and close buttons inherited from AbstractOAuth2Dialog are
 * visible. Text inputs are looked up inside the dialog, cleared and then typed into. Scopes go
 * through a dropdown that is opened by clicking its indicator, read or picked via its role=option
 * entries, and then closed again. Error getters wait for their message to become visible before
 * reading it.
 */
package com.atlassian.webdriver.applinks.page.oauth2.outgoing;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.applinks.page.oauth2.AbstractOAuth2Dialog;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

public class OAuth2CreateOutgoingLinkDialogue extends AbstractOAuth2Dialog {

	/**
	 * Root of the dialog, which insertClientId, insertClientSecret and getRedirectUrl search
	 * within; selectScopes also clicks it to close the dropdown.
	 */
	@ElementBy(id = "AtlassianOauth2Ui_CreateOutgoingLinkDialog", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement outGoingLinkDialog;

    /**
     * The suffix match picks an element whose class attribute ends with indicatorContainer;
     * getScopes and selectScopes click this same selector to toggle the scope list.
     */
    @ElementBy(cssSelector = "[class$='indicatorContainer']", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement scopeDropdownButton;

    @ElementBy(name = "clientId", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement clientId;

    @ElementBy(name = "clientSecret", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement clientSecret;

    @ElementBy(cssSelector = "[data-testId='clientId-error']", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement missingClientIdError;

    @ElementBy(cssSelector = "[data-testId='clientSecret-error']", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement missingClientSecretError;

    @ElementBy(cssSelector = "[data-testId='scope-outgoing-error']", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement missingScopeError;

    @ElementBy(cssSelector = "[data-testId='default-outgoing-applink-error']", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement defaultOutgoingApplinkError;

    /**
     * Runs when the page binder binds this dialog, so binding blocks until every listed element is
     * visible, or the wait fails on timeout.
     */
    @WaitUntil
    private void waitUntil() {
        waitUntilPresentAndVisible(outGoingLinkDialog);
        waitUntilPresentAndVisible(scopeDropdownButton);
        waitUntilPresentAndVisible(clientId);
        waitUntilPresentAndVisible(clientSecret);
        waitUntilPresentAndVisible(submitButton);
        waitUntilPresentAndVisible(closeButton);
    }

    /**
     * Clearing before typing makes the given value replace whatever the field already holds
     * instead of being appended to it.
     */
    public void insertClientId(String clientId) {
        PageElement clientIdField = outGoingLinkDialog.find(By.name("clientId"));
        Poller.waitUntilTrue(clientIdField.timed().isVisible());
        clientIdField.asWebElement().clear();
        clientIdField.asWebElement().sendKeys(clientId);
    }

    public void insertClientSecret(String clientSecret) {
        PageElement clientSecretField = outGoingLinkDialog.find(By.name("clientSecret"));
        Poller.waitUntilTrue(clientSecretField.timed().isVisible());
        clientSecretField.asWebElement().clear();
        clientSecretField.asWebElement().sendKeys(clientSecret);
    }

    /**
     * Opens the dropdown, waits with the slow timeout for at least one option, then collects the
     * option texts into a set, so duplicates collapse and order is lost. For example, options
     * READ, WRITE, READ give a set of two. The final click toggles the dropdown shut, so callers
     * leave it in the state they found it.
     */
    public Set<String> getScopes() {
        waitAndClick(By.cssSelector("[class$='indicatorContainer']"));
        Poller.waitUntilTrue(elementFinder.find(By.cssSelector("[role='option']"))
                .withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isPresent());
        Set<String> scopes = elementFinder.findAll(By.cssSelector("[role='option']")).stream()
                .map(PageElement::getText)
                .collect(Collectors.toSet());
        waitAndClick(By.cssSelector("[class$='indicatorContainer']"));
        return scopes;
    }

    /**
     * Reads the text shown in the scope select, which reflects the current selection rather than
     * the full option list.
     */
    public String getSelectedScope() {
        PageElement scopeField = elementFinder.find(By.cssSelector("[id='outgoingScopes-select-id']"));
        Poller.waitUntilTrue(scopeField.timed().isPresent());
        return scopeField.getText();
    }

    /**
     * Open messages are dismissed first, then the dropdown is opened and its options awaited. For
     * an empty list, nothing is picked and the dropdown is simply opened and closed.
     */
    public void selectScopes(List<String> scopesSelection) {
        dismissAuiMessages();
        waitAndClick(By.cssSelector("[class$='indicatorContainer']"));
        Poller.waitUntilTrue(elementFinder.find(By.cssSelector("[role='option']"))
                .withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isPresent());

        for (String scope : scopesSelection) {
            // Options are queried again on each pass rather than once, so each click sees the list
            // as it is after the previous pick.
            List<PageElement> options = elementFinder.findAll(By.cssSelector("[role='option']"));
            // Matching is exact and case-sensitive; if no option text equals the scope,
            // orElseThrow raises NoSuchElementException and the remaining scopes are not selected.
            PageElement scopeOption = options.stream()
                    .filter(option -> option.getText().equals(scope))
                    .findFirst()
                    .orElseThrow();
            Poller.waitUntilTrue(scopeOption.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());
            scopeOption.click();
        }

        // just click in an empty space of the dialogue to force the dialog to close the dropdown
        outGoingLinkDialog.click();
    }

    /**
     * Clicks the toggle field and then calls selectScopes, which dismisses messages again and
     * clicks the indicator itself, so two toggle clicks happen before options are picked.
     */
    public void reselectScopes(List<String> scopesSelection) {
        dismissAuiMessages();
        scopeDropdownButton.click();
        selectScopes(scopesSelection);
    }

    public String getClientId() {
        // Polls with the slow page-load timeout until the input has a value, then returns it.
        return clientId.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().getValue().byDefaultTimeout();
    }
        
    /**
     * Uses the same slow-timeout value poll as getClientId, applied to the secret input.
     */
    public String getClientSecret() {
        return clientSecret.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().getValue().byDefaultTimeout();
    }

    /**
     * The redirect URI is read from the input's value, not its text, after waiting for it to be
     * visible.
     */
    public String getRedirectUrl() {
        PageElement redirectUriField = outGoingLinkDialog.find(By.name("redirectUri"));
        Poller.waitUntilTrue(redirectUriField.timed().isVisible());
        return redirectUriField.getValue();
    }

    /**
     * Waits for the message to be visible, so calling this when no error is shown fails on timeout
     * rather than returning an empty string.
     */
    public String getMissingClientIdFieldErrorMessage() {
        Poller.waitUntilTrue(missingClientIdError.timed().isVisible());
        return missingClientIdError.getText();
    }

    public String getMissingClientSecretFieldErrorMessage() {
        Poller.waitUntilTrue(missingClientSecretError.timed().isVisible());
        return missingClientSecretError.getText();
    }

    public String getMissingScopeFieldErrorMessage() {
        Poller.waitUntilTrue(missingScopeError.timed().isVisible());
        return missingScopeError.getText();
    }

    public String getDefaultOutgoingApplinkErrorMessage() {
        Poller.waitUntilTrue(defaultOutgoingApplinkError.timed().isVisible());
        return defaultOutgoingApplinkError.getText();
    }

    /**
     * Checks presence once without polling, so it can return false while the dialog is still
     * opening.
     */
    public boolean isDialogOpen() {
        return outGoingLinkDialog.isPresent();
    }
}
