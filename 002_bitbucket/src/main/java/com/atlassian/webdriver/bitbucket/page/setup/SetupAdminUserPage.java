/*
 * Drives the administrator account step of setup. Chained setters clear and retype the username,
 * password, confirmation, full name and email fields, returning this page. Both Jira buttons wait
 * for a page load after the click. Skipping binds the login page when it succeeds or keeps this
 * page when validation fails, and the setup button binds the Jira integration step. Warning checks
 * look for an error element placed directly after each input.
 */
package com.atlassian.webdriver.bitbucket.page.setup;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.google.common.base.Supplier;

import org.openqa.selenium.By;

/**
 * The page that is shown after the settings step.  Allows the user to choose the credentials for the admin user,
 * enter their details and optionally set up the Jira integration.
 */
@SuppressWarnings("UnusedDeclaration")
public final class SetupAdminUserPage extends SetupPage {
    @ElementBy(id = "username")
    private PageElement username;

    @ElementBy(id = "password")
    private PageElement password;

    @ElementBy(id = "confirmPassword")
    private PageElement confirmPassword;

    @ElementBy(id = "fullname")
    private PageElement fullname;

    @ElementBy(id = "email")
    private PageElement email;

    @ElementBy(id = "skipJira")
    private PageElement skipJiraButton;

    @ElementBy(id = "setupJira")
    private PageElement setupJiraButton;

    @Override
    public String getStepHeading() {
        return "Administrator account setup";
    }

    /**
     * Clearing first means a repeated call leaves only the last value typed.
     */
    public SetupAdminUserPage setUsername(final String name) {
        username.clear().type(name);
        return this;
    }

    public SetupAdminUserPage setPassword(final String value) {
        password.clear().type(value);
        return this;
    }

    public SetupAdminUserPage setConfirmPassword(final String value) {
        confirmPassword.clear().type(value);
        return this;
    }

    public SetupAdminUserPage setFullname(final String name) {
        fullname.clear().type(name);
        return this;
    }

    public SetupAdminUserPage setEmail(final String value) {
        email.clear().type(value);
        return this;
    }

    public BitbucketLoginPage clickSkipJiraSuccess() {
        // The cast picks the Supplier overload of waitForPageLoad for this lambda, since click()
        // returns the element. The load wait finishes before the login page is bound.
        waitForPageLoad((Supplier<PageElement>) () -> skipJiraButton.click());
        return pageBinder.bind(BitbucketLoginPage.class);
    }

    /**
     * Performs the same click and wait as clickSkipJiraSuccess but returns this page for warning
     * checks. It does not verify that the browser stayed on this step.
     */
    public SetupAdminUserPage clickSkipJiraFail() {
        waitForPageLoad((Supplier<PageElement>) () -> skipJiraButton.click());
        return this;
    }

    public SetupJiraIntegrationPage setupJira() {
        // Waits for the page load before binding the Jira integration step, so its heading check
        // runs on the new page.
        waitForPageLoad((Supplier<PageElement>) () -> setupJiraButton.click());
        return pageBinder.bind(SetupJiraIntegrationPage.class);
    }


    public boolean hasUsernameWarning() {
        // The adjacent-sibling selector matches only an element with class error placed directly
        // after the username input. Error markup that is present but hidden counts as no warning.
        final PageElement usernameWarning = elementFinder.find(By.cssSelector("#username + .error"));
        return usernameWarning.isPresent() && usernameWarning.isVisible();
    }

    public boolean hasPasswordWarning() {
        // Uses the same immediate-sibling lookup, here after #password; an error placed elsewhere
        // is not seen.
        final PageElement passwordWarning = elementFinder.find(By.cssSelector("#password + .error"));
        return passwordWarning.isPresent() && passwordWarning.isVisible();
    }

    public boolean hasPasswordConfirmationWarning() {
        // Checks the confirmation field separately, so a mismatch warning shows here, not on the
        // password check.
        final PageElement confirmPasswordWarning = elementFinder.find(By.cssSelector("#confirmPassword + .error"));
        return confirmPasswordWarning.isPresent() && confirmPasswordWarning.isVisible();
    }

    public boolean hasFullnameWarning() {
        PageElement fullnameWarning = elementFinder.find(By.cssSelector("#fullname + .error"));
        return fullnameWarning.isPresent() && fullnameWarning.isVisible();
    }

    public boolean hasEmailWarning() {
        // Uses the same lookup after #email; it reports false both when the warning is absent and
        // when it is hidden.
        final PageElement emailWarning = elementFinder.find(By.cssSelector("#email + .error"));
        return emailWarning.isPresent() && emailWarning.isVisible();
    }
}
