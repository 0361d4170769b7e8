/*
 * Page object for the confirm step of a password reset, reached through a URL that ends in the
 * reset token. A test fills in the new password and its confirmation and clicks submit. It then
 * checks for the error shown when the token has no match or has expired, or for the success
 * message. The setters and the click return this, so calls can be chained.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

public class UserPasswordResetConfirmPage extends BitbucketPage {
    public static final String URL = "/passwordreset?token=";

    @ElementBy(cssSelector = ".reset-password-confirm #password")
    private PageElement passwordTextbox;

    @ElementBy(cssSelector = ".reset-password-confirm #confirmPassword")
    private PageElement passwordConfirmTextbox;

    @ElementBy(cssSelector = ".reset-password-confirm #submit")
    private PageElement resetPasswordButton;

    private final String token;

    public UserPasswordResetConfirmPage(String token) {
        this.token = token;
    }

    @Override
    public String getUrl() {
        // The token is appended as is, so the token "abc" gives "/passwordreset?token=abc";
        // nothing here URL-encodes it.
        return URL + token;
    }

    public boolean hasTokenNotFoundOrExpired() {
        // findElements returns an empty list instead of throwing when nothing matches, so this
        // checks once with no wait and reports only what is on screen now.
        return !driver.findElements(By.cssSelector(".aui-message-error.no-token-match")).isEmpty();
    }

    public boolean hasResetConfirmation() {
        return !driver.findElements(By.cssSelector(".aui-message-success.password-reseted")).isEmpty();
    }

    public UserPasswordResetConfirmPage setPassword(String text) {
        // Clearing first replaces any earlier text instead of adding to it.
        passwordTextbox.clear().type(text);
        return this;
    }

    public UserPasswordResetConfirmPage setPasswordConfirmation(String text) {
        passwordConfirmTextbox.clear().type(text);
        return this;
    }

    public UserPasswordResetConfirmPage clickResetPassword() {
        resetPasswordButton.click();
        return this;
    }
}
