/*
 * Page object for the authentication settings form. It reads and sets public sign-up, CAPTCHA on
 * sign-up and the maximum CAPTCHA attempts, then submits or cancels. Field errors are collected
 * only inside the form element.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import java.util.Collection;

public class AuthenticationPage extends BitbucketAdminPage {
    @ElementBy(className = "stash-authentication-form")
    private PageElement parentForm;

    @ElementBy(id = "publicSignUp")
    private AuiCheckbox publicSignUp;

    @ElementBy(id = "captchaOnSignUp")
    private AuiCheckbox captchaOnSignUp;

    @ElementBy(id = "maxCaptchaAttempts")
    private PageElement maxCaptchaAttempts;

    @ElementBy(id = "submit")
    private PageElement saveButton;

    @ElementBy(id = "cancel")
    private PageElement cancelLink;

    public AuthenticationPage() {
    }

    public AuthenticationPage(String webSudoPassword) {
        super(webSudoPassword);
    }

    @Override
    public String getUrl() {
        return "/admin/authentication";
    }

    public boolean isPublicSignUp() {
        return publicSignUp.isSelected();
    }

    public boolean isCaptchaOnSignUp() {
        return captchaOnSignUp.isSelected();
    }

    public AuthenticationPage setPublicSignUp(boolean publicSignUp) {
        return setCheckbox(this.publicSignUp, publicSignUp);
    }

    public AuthenticationPage setCaptchaOnSignUp(boolean captchaOnSignUp) {
        return setCheckbox(this.captchaOnSignUp, captchaOnSignUp);
    }

    public String getMaxCaptchaAttempts() {
        return maxCaptchaAttempts.getValue();
    }

    public AuthenticationPage setMaxCaptchaAttempts(String max) {
        maxCaptchaAttempts.clear().type(max);
        return this;
    }

    public boolean isCaptchaOnSignUpEnabled() {
        // Reports whether the CAPTCHA checkbox can be used, which is separate from whether it is
        // ticked.
        return captchaOnSignUp.isEnabled();
    }

    /**
     * true always calls select(); false clicks only when the box is ticked, because a click flips
     * the state, so unsetting an already clear box leaves it clear.
     */
    private AuthenticationPage setCheckbox(AuiCheckbox checkbox, boolean value) {
        if (value) {
            checkbox.select();
        } else {
            if (checkbox.isSelected()) {
                checkbox.click();
            }
        }
        return this;
    }

    public AuthenticationPage clickSave() {
        saveButton.click();
        return this;
    }

    public AdminHomePage clickCancel() {
        cancelLink.click();
        // Cancel leaves the form, so the admin home page is bound and returned.
        return pageBinder.bind(AdminHomePage.class);
    }

    public Collection<String> getFieldsWithErrors() {
        // Limits the error search to the authentication form.
        return getFieldsWithErrors(parentForm);
    }
}
