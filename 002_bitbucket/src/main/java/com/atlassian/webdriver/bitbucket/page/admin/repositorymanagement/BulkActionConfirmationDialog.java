/*
 * Shared base for bulk-action confirmation dialogs, bound to a dialog container and holding the
 * page the dialog came from. A test confirms with clickConfirm and watches progress, success and
 * failure text through timed queries. It then calls close, which waits for the finish button and
 * for the dialog to go before handing back the page.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public abstract class BulkActionConfirmationDialog extends AbstractElementPageObject {

    /**
     * Returned by close so callers carry on with the same page object after the dialog is
     * dismissed.
     */
    @Nonnull
    private final RepositoryManagementPage page;

    public BulkActionConfirmationDialog(
            @Nonnull final RepositoryManagementPage page, @Nonnull final PageElement container) {
        super(container);
        this.page = page;
    }

    public void clickConfirm() {
        confirmActionsButton().click();
    }

    public RepositoryManagementPage close() {
        final PageElement button = container.find(By.id("finish-actions"));
        // close waits here until finish-actions is enabled, so calling it early blocks instead of
        // clicking a disabled button.
        Poller.waitUntilTrue(button.timed().isEnabled());
        button.click();
        // The page is returned only once the dialog is gone, so the modal no longer covers it when
        // callers act on it.
        Poller.waitUntilFalse(container.timed().isPresent());
        return page;
    }

    public TimedQuery<String> getFailure() {
        // Returned as a timed query so callers can poll the text as it appears, instead of reading
        // it once.
        return container.find(By.className("bulk-action-failed")).timed().getText();
    }

    public TimedQuery<String> getProgress() {
        return container.find(By.cssSelector(".progress-text > span.count")).timed().getText();
    }

    public TimedQuery<String> getSuccess() {
        return container.find(By.className("bulk-action-success")).timed().getText();
    }

    public String getTitle() {
        return container.find(By.cssSelector("[data-testid='bulk-action-heading']")).getText();
    }

    public boolean isConfirmActionsEnabled() {
        return confirmActionsButton().isEnabled();
    }

    public TimedCondition isProgressBarVisible() {
        return container.find(By.className("bulk-action-progress-bar")).timed().isVisible();
    }

    private PageElement confirmActionsButton() {
        return container.find(By.id("confirm-actions"));
    }
}
