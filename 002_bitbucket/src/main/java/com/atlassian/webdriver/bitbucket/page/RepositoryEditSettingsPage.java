package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.page.admin.repo.AuditRepositoryPage;
import com.atlassian.webdriver.bitbucket.page.admin.repo.pushlog.PushLogPage;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;

/**
 * Page object for the repository edit settings page
 *
 */
public class RepositoryEditSettingsPage extends BaseRepositoryPage {
    @ElementBy(id = "audit-web-item-link-bitbucket")
    private PageElement auditLogMenuItem;

    @ElementBy(id = "banner-archive-repository-link")
    private PageElement bannerUnarchiveButton;

    @ElementBy(id = "repository-settings-archive-button")
    private PageElement archiveButton;

    @ElementBy(id = "repository-archived-banner")
    private PageElement archivedBanner;

    @ElementBy (id = "repository-settings-delete-button")
    private PageElement deleteButton;

    @ElementBy(name = "name")
    private PageElement nameField;

    @ElementBy(name = "forkable")
    private AuiCheckbox forkableCheckbox;

    @ElementBy(className = "manage-repo-menu-trigger")
    private PageElement manageRepoMenu;

    @ElementBy (id = "repository-settings-move-button")
    private PageElement moveButton;

    /**
     * Matched on the link's title text, so a change to that label breaks the lookup.
     */
    @ElementBy(cssSelector = "li > a[title='View Push Log']")
    private PageElement pushLogMenuItem;

    @ElementBy(className = "stash-repository-edit-settings-form")
    private PageElement form;

    @ElementBy(name = "submit")
    private PageElement submitButton;

    @ElementBy(className = "aui-page-panel-nav")
    private PageElement settingsTabsNavPanel;

    @ElementBy(id = "size")
    private PageElement sizeElement;

    public RepositoryEditSettingsPage(final String projectKey, final String slug) {
        super(projectKey, slug);
    }

    /**
     * Clicks the archive button, which displays a confirmation page
     *
     * @return The confirmation page
     */
    public RepositoryArchiveConfirmationPage clickArchive() {
        archiveButton.click();
        // The confirmation page is bound with this page's project key and slug, so it refers to
        // the same repository.
        return pageBinder.bind(RepositoryArchiveConfirmationPage.class, projectKey, slug);
    }

    /**
     * Clicks the AUI flag message link
     *
     * @return A PullRequestListPage
     */
    public PullRequestListPage clickAuiErrorFlagLink() {
        // Following the error flag's link is expected to land on this repository's pull request
        // list, which is what gets bound.
        getAuiFlagErrorMessagesLink().click();
        return pageBinder.bind(PullRequestListPage.class, projectKey, slug);
    }

    /**
     * Clicks the 'Unarchive' button that appears in the red page banner
     *
     * @return the archive confirmation page
     */
    public RepositoryArchiveConfirmationPage clickBannerUnarchiveButton() {

        // The banner button leads to the same confirmation page as the archive button, bound with
        // the same project key and slug.
        bannerUnarchiveButton.click();
        return pageBinder.bind(RepositoryArchiveConfirmationPage.class, projectKey, slug);
    }

    /**
     * Clicks the delete button.
     *
     * @return the delete confirmation page
     */
    public RepositoryDeleteConfirmationPage clickDelete() {
        // The delete button is reached through the manage-repository menu, so the menu is opened
        // before the button is clicked.
        manageRepoMenu.click();
        deleteButton.click();
        return pageBinder.bind(RepositoryDeleteConfirmationPage.class, projectKey, slug);
    }

    /**
     * Get the message text of the AUI flag success message, once the flag is visible
     *
     * @return AUI flag success message
     */
    public String getAuiSuccessFlagMessage() {
        // The wait is on any AUI flag becoming visible, not on a success flag specifically. The
        // text is then read from the success message anywhere in the page body.
        Poller.waitUntilTrue(elementFinder.find(By.className("aui-flag")).timed().isVisible());
        return body.find(By.className("aui-message-success")).getText();
    }

    /**
     * Returns the getGitLfs Settings Form on the editSettings page
     *
     * @return the git LFS form fragment
     */
    public GitLfsRepositorySettingsFormFragment getGitLfsRepositorySettingsFormFragment() {
        return pageBinder.bind(GitLfsRepositorySettingsFormFragment.class, this);
    }

    public TranscodeDiffFormFragment getTranscodeDiffFormFragment() {
        return pageBinder.bind(TranscodeDiffFormFragment.class, this);
    }

    @Override
    public String getUrl() {
        // For project "PRJ" and slug "repo" this gives "/projects/PRJ/repos/repo/settings".
        return String.format("/projects/%s/repos/%s/settings", projectKey, slug);
    }

    public String retrieveSizeDetails() {
        // Clicking the button requests the size. Once the button is gone, the loaded details have
        // replaced it, and the whole element's text is returned. This uses the AJAX action
        // timeout.
        sizeElement.find(By.tagName("button")).click();
        Poller.waitUntilFalse(sizeElement.find(By.tagName("button")).withTimeout(TimeoutType.AJAX_ACTION).timed().isVisible());
        return sizeElement.getText();
    }

    /**
     * Sets the value of the name input field (to allow us to test name validation)
     *
     * @param name The new name
     * @return The settings page
     */
    public RepositoryEditSettingsPage setName(String name) {
        // The field is cleared first so the typed name replaces the existing value instead of
        // being appended to it.
        nameField.clear();
        nameField.type(name);
        return this;
    }

    /**
     * Sets the forkable state of the repository (to allow us to test altering the setting)
     *
     * @param forkable {@code true} if the repository shall be forkable, {@code false} otherwise
     * @return The settings page
     */
    public RepositoryEditSettingsPage setForkable(final boolean forkable) {
        // If we need to change the forkable state...
        if (forkableCheckbox.isSelected() != forkable) {
            // ...we click the checkbox
            forkableCheckbox.click();
        }
        return this;
    }

    /**
     * Gets the current value of the name input field (to allow us verify that it is saved correctly)
     *
     * @return The current value of the name field
     */
    public String getNameValue() {
        return nameField.getValue();
    }

    public boolean isArchivedBannerVisible(){
        return archivedBanner.isVisible();
    }

    /**
     * Checks the visibility of the delete button.
     *
     * @return {@code true} if the delete button is present, {@code false} otherwise
     */
    public boolean isDeleteShowing() {
        // Checks presence, not visibility, so it does not depend on the actions menu being open.
        return deleteButton.isPresent();
    }

    /**
     * Checks the enabled state of the move button.
     *
     * @return {@code true} if the move button is disabled, {@code false} otherwise
     */
    public boolean isMoveDisabled() {
        // Counts as disabled only when the attribute's value is "true"; any other value reads as
        // enabled.
        return moveButton.hasAttribute("disabled", "true");
    }

    /**
     * Checks the enabled state of the form's submit button.
     *
     * @return {@code true} if the button is enabled, {@code false} otherwise
     */
    public boolean isSubmitEnabled() {
        return submitButton.isEnabled();
    }

    /**
     * reveal the actions menu items
     * @return The settings edit page
     */
    public RepositoryEditSettingsPage openActionsMenu() {
        manageRepoMenu.click();
        return this;
    }

    /**
     * Click "View Audit Log" item in the actions menu of the settings page.
     * @param repositoryId The repository id
     * @return The AuditRepositoryPage
     */
    public AuditRepositoryPage openAuditLog(final int repositoryId) {
        auditLogMenuItem.click();
        // The repository id is not known to this page, so the caller supplies it. The project and
        // repository names are read from this page.
        return pageBinder.bind(AuditRepositoryPage.class, projectKey, repositoryId, slug,
                getProjectName(), getRepositoryName());
    }

    /**
     * Click the "View Push Log" item in the actions menu of the settings page.
     * @return The PushLogPage
     */
    public PushLogPage openPushLog() {
        pushLogMenuItem.click();
        return pageBinder.bind(PushLogPage.class, projectKey, slug);
    }

    /**
     * Clicks the form's submit button, waits for the page to load, then binds an instance of
     * {@code RepositoryEditSettingsPage} for the slug the page landed on.
     *
     * @return The current page when the form was submitted
     */
    public RepositoryEditSettingsPage submitSuccess() {
        // A rename can change the slug, so the page bound afterwards takes it from the URL the
        // save landed on. This local shadows the slug field.
        waitForPageLoad(() -> submitButton.click());
        String slug = StringUtils.substringBetween(driver.getCurrentUrl(), "/repos/", "/");
        return pageBinder.bind(RepositoryEditSettingsPage.class, projectKey, slug);
    }

    /**
     * Clicks the form's submit button, then binds an instance of {@code RepositoryEditSettingsPage}.
     *
     * @return The current page when the form was submitted
     */
    public RepositoryEditSettingsPage submitFail() {
        submitButton.click();

        // Poll until the submit button is enabled; that indicates that the form submission has completed
        Poller.waitUntilTrue(elementFinder.find(By.cssSelector("#submit:enabled")).timed().isPresent());

        // A failed submission leaves the repository unchanged, so the page is bound again with the
        // original slug.
        return pageBinder.bind(RepositoryEditSettingsPage.class, projectKey, slug);
    }

    /**
     * Finds and returns the list of fields which have validation errors.
     *
     * @return The list of field names to have validation errors
     */
    public List<String> getFieldsWithErrors() {
        return super.getFieldsWithErrors(form);
    }

    /**
     * Checks the name field's error state.
     *
     * @return {@code true} if the name field is in an error state, {@code false} otherwise
     */
    public boolean isNameFieldWithError() {
        // "name" matches the name attribute of the repository name input.
        return getFieldsWithErrors().contains("name");
    }

    /**
     *
     * Binds the browser to a RepositorySettingsPage by clicking on the tab with given tabTitle and returning the
     * page object specified by the {@code page} parameter
     *
     * @param page Page object to bind
     * @param tabTitle Label of the tab to click on
     * @param args arguments to bind the page to
     *
     * @return page object specified by {@code page}
     */
    public <P extends BaseSidebarPage> P getSettingsTabPage(Class<P> page, String tabTitle, Object... args) {
        // The panel must exist and the tab must be visible before the click. The target page is
        // bound only with the caller's args, not this page's project key and slug.
        Poller.waitUntilTrue(settingsTabsNavPanel.timed().isPresent());

        PageElement settingsTab = settingsTabsNavPanel.find(By.linkText(tabTitle));
        Poller.waitUntilTrue(settingsTab.timed().isVisible());
        settingsTab.click();
        return pageBinder.bind(page, args);
    }
}
