/*
 * Page object for the admin user anonymization flow. It has a validation step, where a username is
 * typed and continued, and a confirmation step with a checkbox and the anonymize button.
 * waitForValidationStep and waitForConfirmationStep block until each step's key element is
 * visible. confirmCheckbox polls until the box reads as selected, and clickAnonymize polls until
 * the button is enabled before clicking and binding the user table page.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;
import com.atlassian.webdriver.bitbucket.page.admin.users.UserTablePage;

import org.junit.Assert;

public class UserAnonymizePage extends BitbucketPage {
    @ElementBy (className = "anonymize-button")
    private PageElement anonymizeButton;

    @ElementBy (id = "user-anonymize-confirm")
    private AuiCheckbox anonymizeCheckbox;

    @ElementBy (className = "back-button")
    private PageElement backButton;

    @ElementBy (className = "continue-button")
    private PageElement continueButton;

    @ElementBy (className = "error")
    private PageElement errorMessage;

    @ElementBy (id = "username")
    private PageElement usernameTextbox;

    public UserTablePage clickAnonymize() {
        // Polls until the button is enabled, so a click issued right after confirmCheckbox does
        // not land on a button the page has not yet enabled; a timeout fails the test.
        Poller.waitUntilTrue(anonymizeButton.timed().isEnabled());
        anonymizeButton.click();
        return pageBinder.bind(UserTablePage.class);
    }

    public UserAnonymizePage clickBack() {
        backButton.click();
        return this;
    }

    public UserAnonymizePage clickContinue() {
        continueButton.click();
        return this;
    }

    public UserAnonymizePage confirmCheckbox() {
        anonymizeCheckbox.check();
        // check may return before the UI state updates, so polling for isSelected makes the next
        // step see the ticked box.
        Poller.waitUntilTrue(anonymizeCheckbox.timed().isSelected());
        return this;
    }

    @Override
    public String getUrl() {
        return "/admin/users/anonymize";
    }

    public String getUserTextboxValue() {
        return usernameTextbox.getValue();
    }

    public boolean isAnonymizeButtonEnabled() {
        return anonymizeButton.isEnabled();
    }

    public boolean isAnonymizeCheckboxChecked() {
        return anonymizeCheckbox.isChecked();
    }

    public boolean isContinueButtonEnabled() {
        return continueButton.isEnabled();
    }

    public void assertErrorMessageIsVisible() {
        // The poll fails the test on timeout; the assertion then checks visibility once more at
        // that moment.
        Poller.waitUntilTrue(errorMessage.timed().isVisible());
        Assert.assertTrue(errorMessage.isVisible());
    }

    public UserAnonymizePage setUsername(String username) {
        usernameTextbox.clear().type(username);
        return this;
    }

    public void waitForConfirmationStep() {
        Poller.waitUntilTrue(anonymizeCheckbox.timed().isVisible());
    }

    public void waitForValidationStep() {
        Poller.waitUntilTrue(usernameTextbox.timed().isVisible());
    }
}
