package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.page.admin.repo.AuditProjectPage;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebElement;

/**
 * Edit project settings page.
 */
public class ProjectEditSettingsPage extends BaseProjectPage {

    @ElementBy(id = "audit-web-item-link-bitbucket")
    private PageElement auditLogMenuItem;

    @ElementBy(name = "name")
    private PageElement nameField;

    @ElementBy(name = "key")
    private PageElement keyField;

    @ElementBy(name = "description")
    private PageElement descriptionField;

    @ElementBy(className = "aui-page-panel-nav")
    private PageElement settingsTabsNavPanel;

    @ElementBy(name = "submit")
    private PageElement submitButton;

    @ElementBy(id = "projects-settings-delete-button")
    private PageElement deleteButton;

    public ProjectEditSettingsPage(String projectKey) {
        super(projectKey);
    }

    @Override
    public String getUrl() {
        return String.format("/projects/%s/settings", getProjectKey());
    }

    public ProjectEditSettingsPage setName(final String name) {
        // The field is pre-filled with the current value, so it is cleared first; typing alone
        // would append.
        nameField.clear();
        nameField.type(name);
        return this;
    }

    public ProjectEditSettingsPage setKey(final String key) {
        keyField.clear();
        keyField.type(key);
        return this;
    }

    public ProjectEditSettingsPage setDescription(final String description) {
        descriptionField.clear();
        descriptionField.type(description);
        return this;
    }

    public String getNameValue() {
        return nameField.getValue();
    }

    public String getKeyValue() {
        return keyField.getValue();
    }

    public String getDescriptionValue() {
        return descriptionField.getValue();
    }

    public ProjectEditSettingsPage submitSuccess() {
        // Read the key before submitting: it may have just been changed, and the saved page lives
        // under the new key.
        final String key = keyField.getValue();
        // The click reloads the page, so binding waits for that load to avoid attaching to the old
        // document.
        waitForPageLoad(() -> submitButton.click());

        return pageBinder.bind(ProjectEditSettingsPage.class, key);
    }

    public ProjectEditSettingsPage submitFail() {
        submitButton.click();
        // Wait for the submit to fail before finishing. We do this by waiting for the submit button to be enabled
        // again.
        Poller.waitUntilTrue(elementFinder.find(By.cssSelector("#submit:enabled")).timed().isPresent());
        // A failed save leaves the project key unchanged, so the page is rebound with the original
        // key.
        return pageBinder.bind(ProjectEditSettingsPage.class, getProjectKey());
    }

    /**
     * @return Whether a delete button is showing
     */
    public boolean isDeleteShowing() {
        return deleteButton.isPresent();
    }

    /**
     * Click the delete button and move to the confirmation page.
     *
     * @return Delete confirmation page
     */
    public ProjectDeleteConfirmationPage clickDelete() {
        deleteButton.click();
        return pageBinder.bind(ProjectDeleteConfirmationPage.class, getProjectKey());
    }

    /**
     * Check if we were denied access to a particular page.
     *
     * @return true if there is an error telling the user they were denied access.
     */
    public boolean wasAccessDenied() {
        try {
            // findElements returns an empty list when nothing matches, so any count above zero
            // means the 401 error is shown.
            return 0 < driver.findElements(By.cssSelector(".bitbucket-errors ._401")).size();
        } catch (NoSuchElementException ignore) {
            // There was no error.
        }
        return false;
    }

    /**
     * Get the error message associated with a form field invalid input.
     *
     * @param fieldName The name of the field
     * @return the error message if there is one, otherwise null.
     */
    public String getFieldError(String fieldName) {
        try {
            // The error is a later sibling of the input whose id is fieldName, within the same
            // field group; fieldName goes into the selector as is, so it must be a valid CSS id.
            WebElement element = driver.findElement(By.cssSelector(String.format("div.field-group > input#%s ~ div.error", fieldName)));
            return element.getText().trim();
        } catch (NoSuchElementException ignore) {
            // There was no error.
            return null;
        }
    }

    public String getKeyError() {
        return getFieldError("key");
    }

    /**
     * Opens the project audit log page.
     *
     * @param projectId the project id
     * @return the audit log page
     */
    public AuditProjectPage openAuditLog(int projectId) {
        auditLogMenuItem.click();
        // The audit page needs the numeric project id as well as the key and name of this project.
        return pageBinder.bind(AuditProjectPage.class, projectId, this.getProjectKey(), this.getProjectName());
    }

    @SuppressWarnings("unchecked")
    public <P extends BaseSidebarPage> P getSettingsTabPage(Class<P> page, String tabTitle, Object... args) {
        // The tab is looked up by its exact link text, only after the nav panel exists and the tab
        // is visible; args are passed unchanged to the bound page.
        Poller.waitUntilTrue(settingsTabsNavPanel.timed().isPresent());
        PageElement settingsTab = settingsTabsNavPanel.find(By.linkText(tabTitle));
        Poller.waitUntilTrue(settingsTab.timed().isVisible());
        settingsTab.click();
        return pageBinder.bind(page, args);
    }
}
