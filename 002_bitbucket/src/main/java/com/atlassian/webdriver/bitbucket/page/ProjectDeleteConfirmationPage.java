package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.element.DeleteConfirmationDialog;

/**
 * Confirmation of the delete action on a project: the settings page with its delete dialog open.
 */
public class ProjectDeleteConfirmationPage extends ProjectEditSettingsPage
{
    @ElementBy(id = "delete-project-dialog")
    private DeleteConfirmationDialog<ProjectDeleteConfirmationPage> dialog;

    public ProjectDeleteConfirmationPage(String projectKey)
    {
        super(projectKey);
    }

    public DeleteConfirmationDialog<ProjectDeleteConfirmationPage> getDialog()
    {
        return dialog;
    }

    /**
     * Click Cancel and return to the settings page.
     *
     * @return the settings page
     */
    public ProjectEditSettingsPage clickCancel()
    {
        dialog.clickCancel();
        return pageBinder.bind(ProjectEditSettingsPage.class, getProjectKey());
    }

    /**
     * Click confirm: the project is deleted and the browser lands on the project list.
     *
     * @return the project list
     */
    public ProjectListPage clickConfirmSuccess()
    {
        waitForPageLoad(() -> dialog.clickConfirm());
        return pageBinder.bind(ProjectListPage.class);
    }
}
