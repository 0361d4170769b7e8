/*
 * Page object for the admin view of a single user, addressed by a name query parameter when a
 * username is given. Actions return this page, a freshly bound copy for the same username, a bound
 * dialog, or another page. The inner ChangePasswordDialog uses this page's fields and finders;
 * clickChangePassword opens it and its buttons lead back to the enclosing page. Many actions poll
 * for a visible result, such as a closed form, a flag or a vanished spinner, before returning, so
 * callers can read the new state straight away.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.webdriver.bitbucket.element.ConfirmDialog;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AvatarPickerDialog;
import com.atlassian.webdriver.bitbucket.element.ClearCaptchaDialog;
import com.atlassian.webdriver.bitbucket.element.DeleteConfirmationDialog;
import com.atlassian.webdriver.bitbucket.element.Dialog2;
import com.atlassian.webdriver.bitbucket.element.UserAvatarDeleteDialog;
import com.atlassian.webdriver.bitbucket.element.UserAvatarPickerDialog;
import com.atlassian.webdriver.bitbucket.element.UserGroupsTable;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;
import com.atlassian.webdriver.bitbucket.page.accesstokens.AdminAccessTokensPage;
import com.atlassian.webdriver.bitbucket.page.admin.users.UserTablePage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.google.common.base.Supplier;

import org.openqa.selenium.By;

public class UserEditPage extends BitbucketAdminPage {

    /**
     * Package-private, and used by ChangePasswordDialog.hasError to confine its error search to
     * the dialog.
     */
    @ElementBy(id = "change-password-dialog")
    PageElement changePasswordDialog;
    /**
     * Null when built with the no-argument constructor; getUrl then omits the query, and rebinding
     * in updateField or waitAvatarIsUpdated also passes null.
     */
    private final String username;
    @ElementBy(className = "user-avatar")
    private PageElement avatar;
    @ElementBy(id = "name")
    private PageElement nameLabel;
    @ElementBy(id = "fullname")
    private PageElement fullnameTextbox;
    @ElementBy(id = "email")
    private PageElement emailTextbox;
    @ElementBy(id = "password")
    private PageElement passwordTextbox;
    @ElementBy(id = "passwordConfirm")
    private PageElement passwordConfirmTextbox;
    @ElementBy(className = "user-details-form")
    private PageElement userDetailsForm;
    @ElementBy(cssSelector = ".details .buttons .save")
    private PageElement saveDetails;
    @ElementBy(cssSelector = ".details .buttons .cancel")
    private PageElement cancelDetails;
    @ElementBy(cssSelector = "#users-breadcrumb")
    private PageElement usersLink;
    @ElementBy(cssSelector = "#update-password-user")
    private PageElement changePassword;
    @ElementBy(cssSelector = "#clear-captcha")
    private PageElement clearCaptcha;
    @ElementBy(cssSelector = "#change-password-dialog .cancel-button")
    private PageElement cancelChangePassword;
    @ElementBy(cssSelector = "#change-password-dialog .confirm-button")
    private PageElement savePassword;
    @ElementBy(cssSelector = "#change-password-dialog div.error")
    private PageElement changePasswordError;
    @ElementBy(className = "avatar-delete-trigger")
    private PageElement deleteAvatar;
    @ElementBy(className = "avatar-picker-trigger")
    private PageElement editAvatar;
    @ElementBy(id = "edit-details")
    private PageElement editUser;
    @ElementBy(id = "delete-user")
    private PageElement deleteUser;
    @ElementBy(id = "change-permissions")
    private PageElement changePermissions;
    @ElementBy(cssSelector = "[data-testid='confirm-action-modal']")
    private PageElement modal;
    @ElementBy(id = "personal-tokens-tab")
    private PageElement personalTokens;

    public UserEditPage() {
        this.username = null;
    }

    public UserEditPage(String username) {
        this.username = username;
    }

    @Override
    public String getUrl() {
        String url = "/admin/users/view";
        // For username "alice" this gives /admin/users/view?name=alice; the name is appended
        // exactly as given.
        return username == null ? url : url + "?name=" + username;
    }

    public String getAvatarUrl() {
        return avatar.find(By.tagName("img")).getAttribute("src");
    }

    public String getName() {
        return nameLabel.getValue();
    }

    public String getFullname() {
        return fullnameTextbox.getValue();
    }

    public String getEmail() {
        return emailTextbox.getValue();
    }

    public AvatarPickerDialog<UserEditPage> clickEditAvatar() {
        editAvatar.click();
        return pageBinder.bind(UserAvatarPickerDialog.class, this);
    }

    public UserEditPage clickEditDetails() {
        editUser.click();
        return this;
    }

    public UserEditPage clickClearCaptcha() {
        clearCaptcha.click();
        // After the click it waits until the clear-captcha trigger is visible; confirmClearCaptcha
        // then confirms the dialog and waits until that trigger is no longer visible.
        Poller.waitUntilTrue(clearCaptcha.timed().isVisible());
        return this;
    }

    public UserEditPage confirmClearCaptcha() {
        ClearCaptchaDialog clearCaptchaDialog = pageBinder.bind(ClearCaptchaDialog.class);
        clearCaptchaDialog.clickConfirm();
        Poller.waitUntilFalse(clearCaptcha.timed().isVisible());
        return this;
    }

    public boolean canUpdateUserAvatar() {
        return editAvatar.isPresent();
    }

    public boolean canUpdateUserDetails() {
        return editUser.isPresent();
    }

    public boolean canUpdateUserPassword() {
        return changePassword.isPresent();
    }

    public boolean canClearCaptcha() {
        return clearCaptcha.isPresent();
    }

    public UserEditPage clickSaveUserDetails() {
        saveDetails.click();
        // Any of three outcomes ends the wait: the form drops its editing class, a field error
        // appears inside the form, or a page-level AUI error message shows. The caller must then
        // check which of them happened.
        Poller.waitUntilTrue(
                Conditions.or(
                        Conditions.not(userDetailsForm.timed().hasClass("editing")),
                        userDetailsForm.find(By.className("error")).timed().isPresent(),
                        elementFinder.find(By.className("aui-message-error")).timed().isVisible()
                )
        );
        return this;
    }

    public UserEditPage setFullname(String fullname) {
        return updateField(fullnameTextbox, fullname);
    }

    public UserEditPage setEmail(String email) {
        return updateField(emailTextbox, email);
    }

    public UserTablePage clickUsersLink() {
        return clickAndBind(usersLink, UserTablePage.class);
    }

    public ChangePasswordDialog clickChangePassword() {
        changePassword.click();
        // The dialog is bound by its id only so the code can wait for it to open. The returned
        // ChangePasswordDialog is a plain inner object that acts through the enclosing page's
        // fields.
        Dialog2 dialog = pageBinder.bind(Dialog2.class, By.id(ChangePasswordDialog.ID));
        Poller.waitUntilTrue(dialog.isOpen());
        return new ChangePasswordDialog();
    }

    public boolean hasGravatarNotice() {
        return elementFinder.find(By.className("gravatar-notice")).isVisible();
    }

    /**
     * Nothing here clicks a trigger; it only binds a ConfirmDialog to whatever element matches the
     * confirm-action modal selector.
     */
    public ConfirmDialog getDeleteUserDialog(){
        return pageBinder.bind(ConfirmDialog.class, modal);
    }

    public AdminAccessTokensPage clickAccessTokensPage() {
        personalTokens.click();
        // Waits for the access-tokens container to be visible, then binds the tokens page with
        // this page's username.
        Poller.waitUntilTrue(elementFinder.find(By.id("access-tokens-user-account-admin")).timed().isVisible());
        return pageBinder.bind(AdminAccessTokensPage.class, username);
    }

    public boolean canDeleteUserAvatar() {
        // Forces the trigger's parent to full opacity through JavaScript before checking, so the
        // result reflects whether the trigger is displayed, not its current opacity.
        deleteAvatar.javascript().execute("arguments[0].parentNode.style.opacity=1");
        return deleteAvatar.isVisible();
    }

    public DeleteConfirmationDialog<UserEditPage> clickDeleteAvatar() {
        deleteAvatar.click();
        return pageBinder.bind(UserAvatarDeleteDialog.class, this);
    }

    public GlobalPermissionsPage clickChangePermissions() {
        return clickAndBind(changePermissions, GlobalPermissionsPage.class);
    }

    public class ChangePasswordDialog {

        /**
         * Used by clickChangePassword and clickSavePassword to locate the dialog through Dialog2.
         */
        protected static final String ID = "change-password-dialog";

        public ChangePasswordDialog setPassword(String password) {
            updateField(passwordTextbox, password);
            return this;
        }

        public ChangePasswordDialog setPasswordConfirm(String password) {
            updateField(passwordConfirmTextbox, password);
            return this;
        }

        public UserEditPage clickCancel() {
            cancelChangePassword.click();
            return UserEditPage.this;
        }

        public UserEditPage clickSavePassword() {
            // The dialog is bound before the click so the same instance can be polled until it
            // closes, which is how a successful save is detected.
            Dialog2 dialog = pageBinder.bind(Dialog2.class, By.id(ID));
            savePassword.click();
            Poller.waitUntilFalse(dialog.isOpen());
            return UserEditPage.this;
        }

        public ChangePasswordDialog clickSaveWithError() {
            savePassword.click();
            // Looks for div.error anywhere on the page, not only inside the dialog, and returns
            // the dialog for further calls.
            Poller.waitUntilTrue(elementFinder.find(By.cssSelector("div.error")).timed().isVisible());
            return this;
        }

        public boolean hasError(final String containingText) {
            // First polls until the dialog contains at least one error, failing on timeout, so the
            // result never reads false just because errors have not rendered yet. It then returns
            // true if any error's text contains the given substring.
            Poller.waitUntilFalse(Queries.forSupplier(timeouts, new Supplier<Boolean>() {
                @Override
                public Boolean get() {
                    return changePasswordDialog.findAll(By.cssSelector("div.error")).isEmpty();
                }
            }));
            for (PageElement error : changePasswordDialog.findAll(By.cssSelector("div.error"))) {
                if (error.getText().contains(containingText)) {
                    return true;
                }
            }
            return false;
        }

    }

    public boolean hasUpdateConfirmation(String... containingText) {
        // Waits for an AUI flag, then requires every given substring in the success message text.
        // With no arguments the loop is skipped, and only presence and visibility decide the
        // result.
        Poller.waitUntilTrue(elementFinder.find(By.className("aui-flag")).timed().isVisible());
        PageElement successMessage = elementFinder.find(By.className("aui-message-success"));
        for (String text : containingText) {
            if (!successMessage.getText().contains(text)) {
                return false;
            }
        }
        return successMessage.isPresent() && successMessage.isVisible();
    }

    public Iterable<String> getFieldsWithErrors() {
        return ElementUtils.getFieldsWithErrors(elementFinder.find(By.className("user-details-form")));
    }

    public UserGroupsTable getGroups() {
        return pageBinder.bind(UserGroupsTable.class, elementFinder.find(By.id("user-groups-table")));
    }

    public boolean hasSshKeysTab() {
        return elementFinder.find(By.id("ssh-tab")).isPresent();
    }

    /**
     * Returns a freshly bound page for the same username.
     */
    public UserEditPage waitAvatarIsUpdated(){
        // Waits until the avatar's spinner has disappeared before rebinding.
        Poller.waitUntilFalse(avatar.find(By.className("spinner")).timed().isPresent());
        return pageBinder.bind(UserEditPage.class, username);
    }

    private UserEditPage updateField(PageElement element, String text) {
        element.clear().type(text);
        // Returns a newly bound page for the same username. ChangePasswordDialog ignores the
        // result.
        return pageBinder.bind(UserEditPage.class, username);
    }

    /**
     * Clicks a navigation element and binds the target page with no constructor arguments, so only
     * pages bindable that way can be passed.
     */
    private <P extends BitbucketPage> P clickAndBind(PageElement element, Class<P> page) {
        element.click();
        return pageBinder.bind(page);
    }
}
