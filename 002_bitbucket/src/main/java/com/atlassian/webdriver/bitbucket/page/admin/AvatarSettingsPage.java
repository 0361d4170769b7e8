/*
 * Sets the Gravatar option on the avatar settings form, then submits or cancels.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

public class AvatarSettingsPage extends BitbucketAdminPage {

    @ElementBy(id = "enableGravatar")
    private AuiCheckbox enableGravatar;

    @ElementBy(id = "submit")
    private PageElement saveButton;

    @ElementBy(id = "cancel")
    private PageElement cancelLink;

    public AvatarSettingsPage() {
    }

    public AvatarSettingsPage(String webSudoPassword) {
        super(webSudoPassword);
    }

    @Override
    public String getUrl() {
        return "/admin/avatars";
    }

    public boolean isGravatarEnabled() {
        return enableGravatar.isSelected();
    }

    public AvatarSettingsPage setGravatarEnabled(boolean enable) {
        return setCheckbox(enableGravatar, enable);
    }

    /**
     * check() and uncheck() set a state rather than toggle it, so repeat calls with the same value
     * change nothing.
     */
    private AvatarSettingsPage setCheckbox(AuiCheckbox checkbox, boolean value) {
        if (value) {
            checkbox.check();
        } else {
            checkbox.uncheck();
        }
        return this;
    }

    public AvatarSettingsPage clickSave() {
        saveButton.click();
        return this;
    }

    public AdminHomePage clickCancel() {
        cancelLink.click();
        // Cancel returns the bound admin home page in place of this one.
        return pageBinder.bind(AdminHomePage.class);
    }

}
