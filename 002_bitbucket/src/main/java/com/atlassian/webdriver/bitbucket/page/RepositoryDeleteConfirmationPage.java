package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.element.DeleteConfirmationDialog;

/**
 * Confirmation of the delete action on a repository: the settings page with its delete dialog
 * open.
 */
public class RepositoryDeleteConfirmationPage extends RepositoryEditSettingsPage
{
    @ElementBy(id = "delete-repository-dialog")
    private DeleteConfirmationDialog<RepositoryDeleteConfirmationPage> dialog;

    public RepositoryDeleteConfirmationPage(String projectKey, String slug)
    {
        super(projectKey, slug);
    }

    public DeleteConfirmationDialog<RepositoryDeleteConfirmationPage> getDialog()
    {
        return dialog;
    }

    /**
     * Click Cancel and return to the settings page.
     *
     * @return the settings page
     */
    public RepositoryEditSettingsPage clickCancel()
    {
        dialog.clickCancel();
        return pageBinder.bind(RepositoryEditSettingsPage.class, projectKey, slug);
    }

    /**
     * Click confirm: the repository is deleted and the browser lands on its project's overview.
     *
     * @return the project's overview
     */
    public ProjectOverviewPage clickConfirmSuccess()
    {
        waitForPageLoad(() -> dialog.clickConfirm());
        return pageBinder.bind(ProjectOverviewPage.class, projectKey);
    }
}
