/*
 * Page object for the dialog where a URL is entered to start creating an application link. Fields
 * locate the URL box, create button, spinner, and the radio labels and inputs for link type and
 * direction. Each action polls for its element before clicking or typing. Every
 * clickCreateNewLinkAnd method presses the same create button and then binds whichever follow-up
 * dialog the caller names, so the test decides which branch it expects. The OAuth2 incoming path
 * also passes through a confirm-URL dialog when one is showing. Radios are clicked through their
 * labels, while the inputs themselves are only read for their enabled state.
 */
package com.atlassian.webdriver.applinks.component.v3;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.TimedElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.applinks.component.v2.AbstractDialog;
import com.atlassian.webdriver.applinks.component.v2.ConfigureUrlDialog;
import com.atlassian.webdriver.applinks.component.v2.ConfirmUrlDialog;
import com.atlassian.webdriver.applinks.component.v2.CreateNonUalDialog;
import com.atlassian.webdriver.applinks.component.v2.CreateUalDialog;
import com.atlassian.webdriver.applinks.component.v2.InformationDialog;
import com.atlassian.webdriver.applinks.page.oauth2.incoming.OAuth2CreateIncomingLinkDialog;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class CreateNewLinkDialog extends AbstractDialog {
    @ElementBy(id = "input-applinks-url-dialog")
    private PageElement createNewLinkDialogFrame;
    @ElementBy(id = "applinks-url-entered")
    private PageElement enteredApplicationUrlTextBox;
    @ElementBy(id = "applinks-create-button")
    private PageElement createNewLinkButton;
    @ElementBy(tagName = "aui-spinner")
    private PageElement spinner;
    @ElementBy(className = "no-links")
    private PageElement addFirstApplicationLink;
    @ElementBy(className = "urlError")
    private PageElement warning;

    @ElementBy(xpath = "//label[@for='atlassian-product-oauth2-radio']")
    private PageElement atlassianApplicationOAuth2RadioButtonLabel;
    @ElementBy(xpath = "//input[@id='atlassian-product-oauth2-radio']")
    private PageElement atlassianApplicationOAuth2RadioButton;
    @ElementBy(xpath = "//label[@for='external-application-radio']")
    private PageElement externalApplicationRadioButtonLabel;
    @ElementBy(xpath = "//input[@id='external-application-radio']")
    private PageElement externalApplicationRadioButton;
    @ElementBy(xpath = "//label[@for='incoming-type-radio']")
    private PageElement incomingDirectionRadioButtonLabel;
    @ElementBy(xpath = "//input[@id='incoming-type-radio']")
    private PageElement incomingDirectionRadioButton;
    @ElementBy(xpath = "//label[@for='outgoing-type-radio']")
    private PageElement outgoingDirectionRadioButtonLabel;
    @ElementBy(xpath = "//input[@id='outgoing-type-radio']")
    private PageElement outgoingDirectionRadioButton;

    @Override
    public TimedQuery<Boolean> isAt() {
        return createNewLinkDialogFrame.timed().isVisible();
    }

    public void clickCreateNewLink() {
        // Presence alone is not enough: a present but disabled button would not act on the click.
        Poller.waitUntilTrue(Conditions.and(createNewLinkButton.timed().isPresent(), createNewLinkButton.timed().isEnabled()));
        createNewLinkButton.click();
    }

    /**
     * These variants differ only in the type bound after the click, so the caller must know which
     * dialog the entered URL leads to.
     */
    public CreateUalDialog clickCreateNewLinkAndOpenDialog() {
        clickCreateNewLink();
        return pageBinder.bind(CreateUalDialog.class);
    }

    public ConfirmUrlDialog clickCreateNewLinkAndOpenConfirmUrlDialog(){
        clickCreateNewLink();
        return pageBinder.bind(ConfirmUrlDialog.class);
    }

    public CreateNonUalDialog clickCreateNewLinkAndOpenNonUalDialog() {
        clickCreateNewLink();
        return pageBinder.bind(CreateNonUalDialog.class);
    }

    public InformationDialog clickCreateNewLinkAndOpenErrorDialog(){
        clickCreateNewLink();
        return pageBinder.bind(InformationDialog.class);
    }

    public ConfigureUrlDialog clickCreateNewLinkAndOpenConfigureUrlDialog() {
        clickCreateNewLink();
        return pageBinder.bind(ConfigureUrlDialog.class);
    }

    public OAuth2CreateIncomingLinkDialog clickCreateNewLinkAndOpenOAuth2CreateIncomingLinkDialog() {
        clickCreateNewLink();
        // The confirm step may or may not appear, so it is checked once instead of waited for. If
        // it is absent, the OAuth2 dialog is bound directly.
        if (isConfirmUrlDialogOpen()) {
            var confirmUrlDialog = pageBinder.bind(ConfirmUrlDialog.class);
            // The return value is unused; the OAuth2 dialog is bound below instead.
            confirmUrlDialog.clickContinueAndOpenCreateUalDialog();
        }
        return pageBinder.bind(OAuth2CreateIncomingLinkDialog.class);
    }

    public String getApplicationUrl() {
        Poller.waitUntilTrue(enteredApplicationUrlTextBox.timed().isVisible());
        return enteredApplicationUrlTextBox.getValue();
    }

    /**
     * Sends keys into whatever the box already holds, so call clearApplicationUrl first when
     * replacing a value.
     */
    public CreateNewLinkDialog setApplicationUrl(String applicationUrl) {
        Poller.waitUntilTrue(enteredApplicationUrlTextBox.timed().isVisible());
        enteredApplicationUrlTextBox.type(applicationUrl);
        return this;
    }

    public CreateNewLinkDialog clearApplicationUrl() {
        Poller.waitUntilTrue(enteredApplicationUrlTextBox.timed().isVisible());
        // The length read here sets how many backspaces are sent; for example, a 20-character URL
        // gets 20 presses.
        String applicationUrl = getApplicationUrl();

        for (int i = 0; i < applicationUrl.length(); i++) {
            // Backspace deletes before the caret, so the box ends up empty only when the caret
            // starts at the end of the text.
            driver.findElement(By.id("applinks-url-entered")).sendKeys(Keys.BACK_SPACE);
        }

        return this;
    }

    public CreateNewLinkDialog clickAtlassianApplicationOAuth2() {
        // Uses the slow page load timeout rather than the default, which gives this label longer
        // to appear.
        Poller.waitUntilTrue(atlassianApplicationOAuth2RadioButtonLabel.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());
        atlassianApplicationOAuth2RadioButtonLabel.click();
        // Rebinding hands back a fresh page object for the same dialog, so the caller can keep
        // chaining calls after the click.
        return pageBinder.bind(CreateNewLinkDialog.class);
    }

    public CreateNewLinkDialog clickExternalApplication() {
        Poller.waitUntilTrue(externalApplicationRadioButtonLabel.timed().isVisible());
        externalApplicationRadioButtonLabel.click();
        return pageBinder.bind(CreateNewLinkDialog.class);
    }

    /**
     * Like the OAuth2 choice, this waits with the slow page load timeout; the outgoing choice
     * below uses the default.
     */
    public CreateNewLinkDialog clickIncomingDirection() {
        Poller.waitUntilTrue(incomingDirectionRadioButtonLabel.withTimeout(TimeoutType.SLOW_PAGE_LOAD).timed().isVisible());
        incomingDirectionRadioButtonLabel.click();
        return pageBinder.bind(CreateNewLinkDialog.class);
    }

    public CreateNewLinkDialog clickOutgoingDirection() {
        Poller.waitUntilTrue(outgoingDirectionRadioButtonLabel.timed().isVisible());
        outgoingDirectionRadioButtonLabel.click();
        return pageBinder.bind(CreateNewLinkDialog.class);
    }

    public PageElement getAtlassianApplicationOAuth2RadioButton() {
        return atlassianApplicationOAuth2RadioButton;
    }

    public TimedCondition createNewLinkButtonIsEnabledTimed() {
        return getCreateNewLinkButtonTimed().isEnabled();
    }

    public TimedElement getApplicationUrlTextBoxTimed() {
        return enteredApplicationUrlTextBox.timed();
    }

    public TimedElement getCreateNewLinkButtonTimed() {
        return createNewLinkButton.timed();
    }

    public TimedElement getSpinnerTimed() {
        return spinner.timed();
    }

    public String getAddFirstApplicationLinkText() {
        return addFirstApplicationLink.getText();
    }

    /**
     * These return timed queries, so callers can poll them with Poller instead of reading a single
     * snapshot.
     */
    public TimedQuery<Boolean> isExternalApplicationButtonEnabled() {
        return isEnabledCondition(externalApplicationRadioButton);
    }

    public TimedQuery<Boolean> isIncomingDirectionButtonEnabled() {
        return isEnabledCondition(incomingDirectionRadioButton);
    }

    public TimedQuery<Boolean> isOutgoingDirectionButtonEnabled() {
        return isEnabledCondition(outgoingDirectionRadioButton);
    }

    /**
     * Negates the enabled query, so a caller can wait for the disabled state with waitUntilTrue.
     */
    public TimedQuery<Boolean> isExternalApplicationButtonDisabled() {
        return Conditions.not(isEnabledCondition(externalApplicationRadioButton));
    }

    public TimedQuery<Boolean> isIncomingDirectionButtonDisabled() {
        return Conditions.not(isEnabledCondition(incomingDirectionRadioButton));
    }

    public TimedQuery<Boolean> isOutgoingDirectionButtonDisabled() {
        return Conditions.not(isEnabledCondition(outgoingDirectionRadioButton));
    }

    private TimedQuery<Boolean> isEnabledCondition(final PageElement element) {
        return element.timed().isEnabled();
    }

    /**
     * Checks once, without polling. It finds every Continue button inside a dialog button panel
     * and reports whether any is visible right now; it returns false when none match.
     */
    private boolean isConfirmUrlDialogOpen() {
        return elementFinder.findAll(By.xpath("//div[@class='dialog-button-panel']//button[contains(text(), 'Continue')]"))
                .stream()
                .anyMatch(PageElement::isVisible);
    }
}
