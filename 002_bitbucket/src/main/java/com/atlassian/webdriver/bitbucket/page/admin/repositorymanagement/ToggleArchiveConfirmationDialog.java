package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * The dialog that confirms archiving or unarchiving one repository of the list.
 */
public class ToggleArchiveConfirmationDialog extends AbstractElementPageObject
{
    private final RepositoryManagementPage page;

    public ToggleArchiveConfirmationDialog(
            @Nonnull final RepositoryManagementPage page, @Nonnull final PageElement container)
    {
        super(container);
        this.page = Objects.requireNonNull(page, "page");
    }

    /**
     * Both buttons wait until the dialog is no longer present before returning the page.
     */
    public RepositoryManagementPage clickCancel()
    {
        container.find(By.id("cancel-archive-repository-button")).click();
        Poller.waitUntilFalse(container.timed().isPresent());
        return page;
    }

    public RepositoryManagementPage clickConfirm()
    {
        container.find(By.id("confirm-archive-repository-button")).click();
        Poller.waitUntilFalse(container.timed().isPresent());
        return page;
    }
}
