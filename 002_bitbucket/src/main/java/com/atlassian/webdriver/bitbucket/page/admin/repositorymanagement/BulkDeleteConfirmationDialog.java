/*
 * Bulk delete dialog that adds one step to the shared flow: ticking the confirm-delete checkbox
 * before confirming.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.PageElement;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class BulkDeleteConfirmationDialog extends BulkActionConfirmationDialog {

    public BulkDeleteConfirmationDialog(
            @Nonnull final RepositoryManagementPage page, @Nonnull final PageElement container) {
        super(page, container);
    }

    public void checkConfirm() {
        final PageElement confirmCheckbox = container.find(By.className("confirm-delete"));
        // A click toggles the box, so a box that is already ticked is left alone and repeat calls
        // keep it ticked.
        if (confirmCheckbox.isSelected()) {
            return;
        }
        confirmCheckbox.click();
    }
}
