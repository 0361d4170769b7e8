package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AvatarPickerDialog;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;

/**
 * Create project page.
 */
public class ProjectCreatePage extends BitbucketPage {
    /**
     * Used only to build the new project: setName and the other setters never clear their field
     * first, so typed text is appended to whatever the field already holds.
     */
    @ElementBy(name = "name")
    private PageElement nameField;

    @ElementBy(name = "key")
    private PageElement keyField;

    @ElementBy(name = "description")
    private PageElement descriptionField;

    @ElementBy(id = "avatar")
    private PageElement avatarField;

    @ElementBy(cssSelector = ".avatar-picker-field img")
    private PageElement avatarImage;

    @ElementBy(id = "avatar-picker-button")
    private PageElement avatarPickerButton;

    @ElementBy(name = "submit")
    private PageElement submitButton;

    @ElementBy(name = "cancel")
    private PageElement cancelButton;

    @Override
    public String getUrl() {
        return "/projects?create";
    }

    @Override
    public void doWait() {
        // The page counts as loaded only once the body carries the project-create class.
        Poller.waitUntilTrue(body.timed().hasClass("project-create"));
    }

    public ProjectCreatePage setName(final String name) {
        nameField.type(name);
        return this;
    }

    public ProjectCreatePage setKey(final String key) {
        keyField.type(key);
        return this;
    }

    public ProjectCreatePage setDescription(final String description) {
        descriptionField.type(description);
        return this;
    }

    @SuppressWarnings("unchecked")
    public ProjectCreatePage setAvatar(String imagePath) {
        avatarPickerButton.click();
        AvatarPickerDialog<ProjectCreatePage> dialog = pageBinder.bind(AvatarPickerDialog.class,
            By.id("avatar-picker-dialog"),
            this);

        // The dialog is bound through the raw class, so the page returned by clickDone is typed as
        // this page without a check.
        return dialog.uploadImage(imagePath, true).clickDone();
    }

    public ProjectOverviewPage submitSuccess() {
        // Read the key before clicking, because the overview page is bound by that key and the
        // form is gone after submit.
        final String key = keyField.getValue();
        submitButton.click();
        return pageBinder.bind(ProjectOverviewPage.class, key);
    }

    public ProjectCreatePage submitFail() {
        submitButton.click();
        // A rejected submit keeps the browser on the create form, so the same page type is bound
        // again.
        return pageBinder.bind(ProjectCreatePage.class);
    }

    public ProjectListPage cancel() {
        cancelButton.click();
        return pageBinder.bind(ProjectListPage.class);
    }

    @SuppressWarnings("unchecked")
    public AvatarPickerDialog<ProjectCreatePage> openAvatarPicker() {
        avatarPickerButton.click();
        return (AvatarPickerDialog<ProjectCreatePage>) pageBinder.bind(AvatarPickerDialog.class,
            By.id("avatar-picker-dialog"), this);
    }

    /**
     * Checks whether the form currently has a non-default avatar set (either cropped or uploaded).
     * @return true if a non-default avatar has been set. Returns false if the default avatar is set.
     */
    public boolean hasNonDefaultAvatar() {
        // Both the avatar field value and the preview image src must be non-empty; either one
        // empty counts as the default avatar.
        return !StringUtils.isEmpty(avatarField.getAttribute("value")) &&
            !StringUtils.isEmpty(avatarImage.getAttribute("src"));
    }
}
