/*
 * Bulk archive or unarchive dialog that adds a read of the message shown in the
 * toggle-archive-repositories element.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class BulkToggleArchiveConfirmationDialog extends BulkActionConfirmationDialog {

    public BulkToggleArchiveConfirmationDialog(
            @Nonnull final RepositoryManagementPage page, @Nonnull final PageElement container) {
        super(page, container);
    }

    public String getMessage() {
        // Read once with no wait, so the dialog must already show the message.
        return container.find(By.className("toggle-archive-repositories")).getText();
    }
}
