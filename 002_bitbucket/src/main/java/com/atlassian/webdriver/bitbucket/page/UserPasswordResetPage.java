/*
 * Page object for the /passwordreset page that starts a password reset. A test enters a username
 * or email and clicks submit. It then asks which message appears: a specific error for missing
 * mail configuration or an empty username, any error at all, or the notice that the reset email
 * was sent.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

public class UserPasswordResetPage extends BitbucketPage {
    public static final String URL = "/passwordreset";

    @ElementBy(cssSelector = ".reset-password #identifier")
    private PageElement usernameOrEmailTextbox;

    @ElementBy(cssSelector = ".reset-password #submit")
    private PageElement resetPasswordButton;

    @Override
    public String getUrl() {
        return URL;
    }

    public boolean hasNoMailConfigError() {
        // Like the other checks, this looks once with no wait and returns false if the message has
        // not yet rendered.
        return !driver.findElements(By.cssSelector(".aui-message-error.no-mail-config")).isEmpty();
    }

    public boolean hasNoUserSubmittedError() {
        return !driver.findElements(By.cssSelector(".aui-message-error.user-empty")).isEmpty();
    }

    public boolean hasFormError() {
        // Matches any error message, so it is true whenever the no-mail-config or user-empty check
        // is true, and for other errors too.
        return !driver.findElements(By.cssSelector(".aui-message-error")).isEmpty();
    }

    public boolean hasConfirmationThatEmailWasSent() {
        return !driver.findElements(By.cssSelector(".aui-message-success.reset-email-sent")).isEmpty();
    }

    public UserPasswordResetPage setUsernameOrEmail(String text) {
        // Clears the field first, so repeated calls leave only the latest text.
        usernameOrEmailTextbox.clear().type(text);
        return this;
    }

    public UserPasswordResetPage clickResetPassword() {
        resetPasswordButton.click();
        return this;
    }
}
