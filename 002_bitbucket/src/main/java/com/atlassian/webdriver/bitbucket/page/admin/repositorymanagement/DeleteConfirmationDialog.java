/*
 * Page object for the single-repository delete modal. It reads the message and either cancels or
 * confirms. Both exits wait for the modal to vanish and then return the page it was opened from.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class DeleteConfirmationDialog extends AbstractElementPageObject {

    private final RepositoryManagementPage page;

    public DeleteConfirmationDialog(
            @Nonnull final RepositoryManagementPage page, @Nonnull final PageElement container) {
        super(container);

        // A null page fails here at construction with a NullPointerException whose message is
        // page, and not later when a button is clicked.
        this.page = Objects.requireNonNull(page, "page");
    }

    public RepositoryManagementPage clickCancel() {
        container.find(By.id("cancel-delete-repository-button")).click();
        // Waiting until the modal is no longer present keeps callers from touching the page while
        // it is still covered.
        Poller.waitUntilFalse(container.timed().isPresent());
        return page;
    }

    public RepositoryManagementPage confirmDelete() {
        container.find(By.id("confirm-delete-repository-button")).click();
        Poller.waitUntilFalse(container.timed().isPresent());
        // Confirm waits the same way as cancel, so the returned page is free of the modal.
        return page;
    }

    public String getMessage() {
        return container.find(By.className("delete-repositories")).getText();
    }
}
