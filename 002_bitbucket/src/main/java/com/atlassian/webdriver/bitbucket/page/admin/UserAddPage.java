/*
 * Page object for the admin create-user form at /admin/users?create. Setters fill the form and
 * return the page for chaining. Plain text fields are cleared before typing, while the two
 * password fields are typed into without clearing. Submission has two exits: clickCreateSuccess
 * binds the user edit page for the entered username, and clickCreateFail stays here so
 * getFieldsWithErrors can read the validation errors.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverCheckboxElement;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import org.junit.Assert;
import org.openqa.selenium.By;

public class UserAddPage extends BitbucketPage {

    @ElementBy(id = "username")
    private PageElement usernameTextbox;

    @ElementBy(id = "fullname")
    private PageElement fullnameTextbox;

    @ElementBy(id = "email")
    private PageElement emailTextbox;

    @ElementBy(id = "notify")
    private WebDriverCheckboxElement sendEmailCheckbox;

    @ElementBy(id = "password")
    private PageElement passwordTextbox;

    @ElementBy(id = "confirmPassword")
    private PageElement confirmPasswordTextbox;

    @ElementBy(id = "createAnother")
    private WebDriverCheckboxElement createAnotherCheckbox;

    @ElementBy(cssSelector = "input[type=submit]")
    private PageElement createButton;

    @Override
    public String getUrl() {
        return "/admin/users?create";
    }

    public UserAddPage setUsername(String name) {
        return updateField(usernameTextbox, name);
    }

    public UserAddPage setFullname(String fullname) {
        return updateField(fullnameTextbox, fullname);
    }

    public UserAddPage setEmail(String email) {
        return updateField(emailTextbox, email);
    }

    public UserAddPage setPassword(String password) {
        return updatePasswordField(passwordTextbox, password);
    }

    public UserAddPage setConfirmPassword(String confirmPassword) {
        return updatePasswordField(confirmPasswordTextbox, confirmPassword);
    }

    /**
     * The send-email checkbox may be absent; the failure message ties its absence to a missing
     * mail host. If it is absent, asking to select it fails the test and asking to deselect it
     * does nothing.
     */
    public UserAddPage selectSendEmail(boolean select) {
        if (hasSendEmailCheckbox()) {
            return updateCheckbox(sendEmailCheckbox, select);
        } else {
            if (select) {
                Assert.fail("No mail host configuration");
            }
            return this;
        }
    }

    public UserAddPage selectCreateAnother(boolean select) {
        return updateCheckbox(createAnotherCheckbox, select);
    }

    public UserAddPage clearAllFields() {
        usernameTextbox.clear();
        fullnameTextbox.clear();
        emailTextbox.clear();
        // Goes through selectSendEmail(false) rather than unchecking directly, so clearing also
        // works when the checkbox is absent.
        selectSendEmail(false);
        passwordTextbox.clear();
        confirmPasswordTextbox.clear();
        return this;
    }

    public UserEditPage clickCreateSuccess() {
        // The username is read before the click so it can be passed as the UserEditPage
        // constructor argument, which builds that page's name query.
        String username = usernameTextbox.getValue();
        createButton.click();
        return pageBinder.bind(UserEditPage.class, username);
    }

    public UserAddPage clickCreateFail() {
        createButton.click();
        return this;
    }

    public Iterable<String> getFieldsWithErrors() {
        return ElementUtils.getFieldsWithErrors(body.find(By.cssSelector("form.aui")));
    }

    private UserAddPage updateField(PageElement element, String text) {
        element.clear().type(text);
        return this;
    }

    /**
     * check and uncheck set an explicit state rather than toggling, so repeating a call with the
     * same value leaves the box unchanged.
     */
    private UserAddPage updateCheckbox(WebDriverCheckboxElement checkbox, boolean select) {
        if (select) {
            checkbox.check();
        } else {
            checkbox.uncheck();
        }
        return this;
    }

    /**
     * Unlike updateField this does not clear first, so repeated calls append to the text already
     * there; clearAllFields clears these fields explicitly.
     */
    private UserAddPage updatePasswordField(PageElement element, String text) {
        element.type(text);
        return this;
    }

    public boolean hasSendEmailCheckbox() {
        return sendEmailCheckbox.isPresent();
    }
}
