/*
 * Page object for the account email page, where a test enters its current password and a new
 * address, submits, and then reads the success message or field errors from the page bound after
 * submission. The error getters wait for the first message attached to each field before reading
 * it, while the success message is read at once.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

public class UserAccountEmailPage extends BitbucketPage {
    @ElementBy(id = "currentPassword")
    private PageElement currentPassword;

    /**
     * Targets only the first error message for the field, going by the trailing zero in its id.
     */
    @ElementBy(id = "currentPassword-error-message-0")
    private PageElement currentPasswordError;

    @ElementBy(id = "emailAddress")
    private PageElement emailAddress;

    @ElementBy(id = "emailAddress-error-message-0")
    private PageElement emailAddressError;

    @ElementBy(id = "submit")
    private PageElement submitButton;

    @ElementBy(cssSelector = ".aui-message.aui-message-success.success")
    private PageElement successMessage;

    /**
     * Returns the email field's content.
     *
     * @return current email field's content.
     */
    public String getEmailAddress() {
        return emailAddress.getValue();
    }

    /**
     * Returns error message for invalid email
     *
     * @return error message for invalid email
     */
    public String getEmailAddressError() {
        // Waits for the error to appear, since it is shown only after a failed submission.
        Poller.waitUntilTrue(emailAddressError.timed().isPresent());
        return emailAddressError.getText();
    }

    /**
     * Returns error message for invalid password
     *
     * @return error message for invalid password
     */
    public String getPasswordError() {
        Poller.waitUntilTrue(currentPasswordError.timed().isPresent());
        return currentPasswordError.getText();
    }

    @Override
    public String getUrl() {
        return "/account/email";
    }

    public String getSuccessMessageText() {
        // Reads without waiting, so it expects the success message to be present already.
        return successMessage.getText();
    }

    public void setCurrentPassword(final String password) {
        currentPassword.clear().type(password);
    }

    public void setEmailAddress(final String email) {
        emailAddress.clear().type(email);
    }

    public UserAccountEmailPage submit() {
        // No wait follows the click, so a fresh instance is bound straight away for reading the
        // result.
        submitButton.click();
        return pageBinder.bind(UserAccountEmailPage.class);
    }
}
