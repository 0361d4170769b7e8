package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.webdriver.bitbucket.element.DeleteConfirmationDialog;

/**
 * Confirmation page for the archive action on a repository.
 */
@SuppressWarnings("UnusedDeclaration")
public class RepositoryArchiveConfirmationPage extends RepositoryEditSettingsPage {

    /**
     * The archive dialog reuses the delete confirmation dialog type; only its id differs.
     */
    @ElementBy(id = "archive-repository-dialog")
    private DeleteConfirmationDialog dialog;

    public RepositoryArchiveConfirmationPage(String projectKey, String slug) {
        super(projectKey, slug);
    }

    public DeleteConfirmationDialog getDialog() {
        return dialog;
    }

    /**
     * Click Cancel and return to the settings page.
     *
     * @return the settings page
     */
    public RepositoryEditSettingsPage clickCancel() {
        dialog.clickCancel();
        // Cancel only closes the dialog, so the settings page is rebound with the same key and
        // slug.
        return pageBinder.bind(RepositoryEditSettingsPage.class, projectKey, slug);
    }

    /**
     * Click confirm and wait for the page to load. Leaves the driver on the settings page.
     *
     * @return the settings page
     */
    public RepositoryEditSettingsPage clickConfirmSuccess() {
        // Confirming reloads the page, so the click is wrapped to wait for the new document before
        // binding.
        waitForPageLoad(() -> dialog.clickConfirm());
        return pageBinder.bind(RepositoryEditSettingsPage.class, projectKey, slug);
    }
}
