package com.atlassian.webdriver.bitbucket.page.setup;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.AbstractTimedCondition;
import com.atlassian.pageobjects.elements.query.Poller;

import java.util.List;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * Represents the setup step where a server license and the application settings need to be given.
 */
@SuppressWarnings("UnusedDeclaration")
public final class SetupSettingsPage extends SetupPage {

    @ElementBy(id = "applicationTitle")
    private PageElement applicationTitleTextBox;

    @ElementBy(id = "baseUrl")
    private PageElement baseUrlTextBox;

    @ElementBy(id = "generate-license-button")
    private PageElement generateLicenseButton;

    @ElementBy(id = "has-key")
    private PageElement hasKeyLicenceTextBox;

    // The radio button is driven through AuiCheckbox as it provides an easy interface for interaction
    @ElementBy(id = "has-key-radio")
    private AuiCheckbox hasKeyRadioButton;

    @ElementBy(id = "licenseHidden")
    private PageElement hiddenLicenseInput;

    @ElementBy(id = "license")
    private PageElement licenseTextBox;

    @ElementBy(id = "no-account-button")
    private PageElement noAccountButton;

    @ElementBy(id = "no-key")
    private PageElement noKeyLicenceTextBox;

    // The radio button is driven through AuiCheckbox as it provides an easy interface for interaction
    @ElementBy(id = "no-key-radio")
    private AuiCheckbox noKeyRadioButton;

    @ElementBy(id = "submit")
    private PageElement submitButton;

    /**
     * Clear the application title text box and wait until it is empty.
     */
    public SetupSettingsPage clearApplicationTitle() {

        applicationTitleTextBox.clear();
        Poller.waitUntil(applicationTitleTextBox.timed().getValue(), Matchers.isEmptyString());
        return this;
    }

    /**
     * Clear the base url text box and wait until it is empty.
     */
    public SetupSettingsPage clearBaseUrl() {
        baseUrlTextBox.clear();
        Poller.waitUntil(baseUrlTextBox.timed().getValue(), Matchers.isEmptyString());
        return this;
    }

    /**
     * Clear the license key text box and wait until it is empty.
     */
    public SetupSettingsPage clearLicense() {
        licenseTextBox.clear();
        Poller.waitUntil(licenseTextBox.timed().getValue(), Matchers.isEmptyString());
        return this;
    }

    /**
     * Try to generate a valid license for the user.
     */
    public SetupSettingsPage clickGenerateLicense() {
        generateLicenseButton.click();
        return this;
    }

    /**
     * Triggers the user entering a license.
     */
    public SetupSettingsPage clickHasKey() {
        // Keep clicking until the radio button ends up selected
        Poller.waitUntilTrue(new AbstractTimedCondition(5000, 100) {
            @Override
            protected Boolean currentValue() {
                // Clicking an already selected radio button leaves it selected, so retrying is
                // harmless: at most about 50 tries, 100 ms apart, within the 5000 ms limit.
                hasKeyRadioButton.click();
                return hasKeyRadioButton.isSelected();
            }
        });
        return this;
    }

    /**
     * @return the next {@link com.atlassian.webdriver.bitbucket.page.setup.SetupPage page} in the setup wizard.
     */
    public SetupAdminUserPage clickNext() {
        // The cast holds because clickNext(true) always binds SetupAdminUserPage.
        return (SetupAdminUserPage) clickNext(true);
    }

    /**
     * @return the next {@link com.atlassian.webdriver.bitbucket.page.setup.SetupPage page} in the navigation flow.
     */
    public SetupPage clickNext(final boolean successExpected) {
        // The Runnable cast selects that overload of waitForPageLoad, since the lambda also fits a
        // Supplier.
        waitForPageLoad((Runnable) () -> submitButton.click());

        // Success binds the admin user page, whose heading check fails if the wizard did not
        // advance; otherwise this page is rebound so its warnings can be read.
        if (successExpected) {
            return pageBinder.bind(SetupAdminUserPage.class);
        }

        return pageBinder.bind(SetupSettingsPage.class);
    }

    /**
     * Click the button to get license credentials.
     */
    public SetupSettingsPage clickNoAccount() {
        noAccountButton.click();
        return this;
    }

    /**
     * Cause the user not to enter a license.
     */
    public SetupSettingsPage clickNoKey() {
        // Keep clicking until the radio button ends up selected
        Poller.waitUntilTrue(new AbstractTimedCondition(5000, 100) {
            @Override
            protected Boolean currentValue() {
                noKeyRadioButton.click();
                return noKeyRadioButton.isSelected();
            }
        });
        return this;
    }

    /**
     * Enter <code>title</code> into the {@link #applicationTitleTextBox} replacing anything that might already be in
     * there.
     *
     * @param title the application title to enter
     */
    public SetupSettingsPage enterApplicationTitle(String title) {
        applicationTitleTextBox.clear().type(title);
        // Reading the value back makes a lost or altered keystroke fail here rather than at
        // submit.
        Poller.waitUntil(applicationTitleTextBox.timed().getValue(), Matchers.equalTo(title));
        return this;
    }

    /**
     * Enter <code>url</code> into the {@link #baseUrlTextBox} replacing anything that might already be in there.
     *
     * @param url the base url to enter
     */
    public SetupSettingsPage enterBaseURL(final String url) {
        baseUrlTextBox.clear().type(url);
        Poller.waitUntil(baseUrlTextBox.timed().getValue(), Matchers.equalTo(url));
        return this;
    }

    /**
     * Enter <code>licenseText</code> into the {@link #licenseTextBox} replacing whatever might already be there.
     *
     * @param licenseText the license to enter
     */
    public SetupSettingsPage enterLicense(final String licenseText) {
        licenseTextBox.clear().type(licenseText);
        Poller.waitUntil(licenseTextBox.timed().getValue(), Matchers.equalTo(licenseText));
        return this;
    }

    /**
     * Returns the first matching message, or null when none is shown.
     */
    public String getServerLicenseError() {
        List<WebElement> errors = driver.findElements(By.cssSelector(".not-data-center-error"));
        if (!errors.isEmpty()) {
            return errors.get(0).getText();
        }
        return null;
    }

    @Override
    public String getStepHeading() {
        return "Licensing and settings";
    }

    /**
     * Waits up to the default timeout for the error to appear, so a field without a warning takes
     * that full timeout before returning false. The ~ selector matches any later sibling, not just
     * the next one.
     */
    public boolean hasApplicationTitleWarning() {
        final PageElement error = elementFinder.find(By.cssSelector("#applicationTitle ~ .error"));
        return error.timed().isPresent().byDefaultTimeout()
                && error.timed().isVisible().byDefaultTimeout();
    }

    public boolean hasBaseURLWarning() {
        final PageElement error = elementFinder.find(By.cssSelector("#baseUrl ~ .error"));
        return error.timed().isPresent().byDefaultTimeout()
                && error.timed().isVisible().byDefaultTimeout();
    }

    public boolean hasLicenseWarning() {
        final PageElement error = elementFinder.find(By.cssSelector("#license ~ .error"));
        return error.timed().isPresent().byDefaultTimeout()
                && error.timed().isVisible().byDefaultTimeout();
    }
}
