/*
 * Bulk move dialog that adds access to the target-project selector shown inside it.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

public class BulkMoveConfirmationDialog extends BulkActionConfirmationDialog {

    public BulkMoveConfirmationDialog(
            @Nonnull final RepositoryManagementPage page, @Nonnull final PageElement container) {
        super(page, container);
    }

    public ProjectSelector getProjectSelector() {
        // Binds a new ProjectSelector on this dialog's container on each call, so its searches
        // start from the dialog.
        return pageBinder.bind(ProjectSelector.class, container);
    }
}
