/*
 * Page object for the application links list page, used by browser tests. Binding blocks until the
 * inherited isApplinksListFullyLoaded condition holds. Every create-link entry point goes through
 * clickCreateNewLink, which waits for the button to be present and enabled, and then binds
 * whichever dialog class the caller expects. The remaining methods read or edit the URL input,
 * expose timed views of elements for the caller's own assertions, and query the spinner,
 * empty-list text, page info and help links.
 */
package com.atlassian.webdriver.applinks.page.v2;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.TimedElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.webdriver.applinks.component.v2.ConfigureUrlDialog;
import com.atlassian.webdriver.applinks.component.v2.ConfirmUrlDialog;
import com.atlassian.webdriver.applinks.component.v2.CreateNonUalDialog;
import com.atlassian.webdriver.applinks.component.v2.CreateUalDialog;
import com.atlassian.webdriver.applinks.component.v2.InformationDialog;
import com.atlassian.webdriver.applinks.page.AbstractApplicationLinkPage;
import com.atlassian.webdriver.utils.by.ByDataAttribute;

import jakarta.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;

public class ListApplicationLinkPage extends AbstractApplicationLinkPage {

    /**
     * Raw driver used where the element wrappers are bypassed: direct navigation, repeated lookups
     * in clearApplicationUrl and plain presence checks.
     */
    @Inject
    protected WebDriver driver;

    @ElementBy(id = "applinks-create-button")
    protected PageElement createNewLinkButton;

    @ElementBy(id = "applinks-url-entered")
    protected PageElement enteredApplicationUrlTextBox;

    @ElementBy(tagName = "aui-spinner")
    protected PageElement spinner;

    @ElementBy(className = "no-links")
    protected PageElement addFirstApplicationLink;

    @ElementBy(className = "applinks-lab-message")
    protected PageElement v3Switch;

    @Override
    @WaitUntil
    protected void waitUntilLoaded() {
        Poller.waitUntilTrue(isApplinksListFullyLoaded());
    }

    public InformationDialog getInformationDialog() {
        return pageBinder.bind(InformationDialog.class);
    }

    /**
     * Waits for both presence and enablement, because clicking a present but disabled button would
     * not start link creation.
     */
    public void clickCreateNewLink() {
        Poller.waitUntilTrue(
                Conditions.and(
                        createNewLinkButton.timed().isPresent(),
                        createNewLinkButton.timed().isEnabled()
                )
        );

        createNewLinkButton.click();
    }

    /**
     * The clickCreateNewLinkAndOpen methods share one click and differ only in the dialog class
     * they bind, so the caller must pick the dialog the page will actually show for the URL
     * entered.
     */
    public CreateUalDialog clickCreateNewLinkAndOpenDialog() {
        clickCreateNewLink();
        return pageBinder.bind(CreateUalDialog.class);
    }

    public ConfirmUrlDialog clickCreateNewLinkAndOpenConfirmUrlDialog() {
        clickCreateNewLink();
        return pageBinder.bind(ConfirmUrlDialog.class);
    }

    public CreateNonUalDialog clickCreateNewLinkAndOpenNonUalDialog() {
        clickCreateNewLink();
        return pageBinder.bind(CreateNonUalDialog.class);
    }

    public InformationDialog clickCreateNewLinkAndOpenErrorDialog() {
        clickCreateNewLink();
        return pageBinder.bind(InformationDialog.class);
    }

    public ConfigureUrlDialog clickCreateNewLinkAndOpenConfigureUrlDialog() {
        clickCreateNewLink();
        return pageBinder.bind(ConfigureUrlDialog.class);
    }

    public String getApplicationUrl() {
        Poller.waitUntilTrue(enteredApplicationUrlTextBox.timed().isVisible());
        return enteredApplicationUrlTextBox.getValue();
    }

    /**
     * type sends keys without clearing, so call clearApplicationUrl first when the field may
     * already hold text.
     */
    public ListApplicationLinkPage setApplicationUrl(String applicationUrl) {
        Poller.waitUntilTrue(enteredApplicationUrlTextBox.timed().isVisible());
        getApplicationUrl();
        enteredApplicationUrlTextBox.type(applicationUrl);
        return this;
    }

    /**
     * Removes the current value with one backspace per character, re-finding the input through the
     * driver each time. For example, a value of length 8 gets 8 backspaces, and an empty value
     * sends none.
     */
    public ListApplicationLinkPage clearApplicationUrl() {
        Poller.waitUntilTrue(enteredApplicationUrlTextBox.timed().isVisible());
        String applicationUrl = getApplicationUrl();
        for (int i = 0; i < applicationUrl.length(); i++) {
            driver.findElement(By.id("applinks-url-entered")).sendKeys(Keys.BACK_SPACE);
        }
        return this;
    }

    /**
     * Navigates the whole browser to the given URL and binds the information dialog there; this
     * page object is not re-bound after navigating.
     */
    public InformationDialog loadUrlReciprocalManifestUnobtainable(String url) {
        driver.navigate().to(url);

        return pageBinder.bind(InformationDialog.class);
    }

    public TimedCondition createNewLinkButtonIsEnabledTimed() {
        return createNewLinkButton.timed().isEnabled();
    }

    public TimedElement getApplicationUrlTextBoxTimed() {
        return enteredApplicationUrlTextBox.timed();
    }

    public TimedElement getCreateNewLinkButtonTimed() {
        return createNewLinkButton.timed();
    }

    /**
     * Looks for a spinner nested inside the create button with a single lookup that does not wait.
     */
    public Boolean spinnerIsPresentInCreateApplinkButton() {
        return isElementPresent(By.cssSelector("#applinks-create-button aui-spinner"));
    }

    /**
     * findElements returns an empty list when nothing matches, so no match yields false.
     */
    public boolean isElementPresent(By locatorKey) {
        try {
            return !driver.findElements(locatorKey).isEmpty();
        } catch (NoSuchElementException e) {
            return false;
        }
    }

    public TimedElement getSpinnerTimed() {
        return spinner.timed();
    }

    /**
     * Reads the text without waiting, so the empty-list element must already be on the page.
     */
    public String getAddFirstApplicationLinkText() {
        return addFirstApplicationLink.getText();
    }

    /**
     * pageInfoDiv comes from the parent page; it is read only after the list has loaded and the
     * div is visible.
     */
    public String getPageInfo() {
        Poller.waitUntilTrue(isApplinksListFullyLoaded());
        Poller.waitUntilTrue(pageInfoDiv.timed().isVisible());
        return pageInfoDiv.getText();
    }

    public void clickHelpLink(String helpLinkKey) {
        // Matches the element whose help-link-key data attribute equals the given key, and clicks
        // it once it is present and visible.
        PageElement helpLink = elementFinder.find(ByDataAttribute.byData("help-link-key", helpLinkKey));
        Poller.waitUntilTrue(Conditions.and(helpLink.timed().isPresent(), helpLink.timed().isVisible()));
        helpLink.click();
    }
}
