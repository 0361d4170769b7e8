/*
 * Single-repository move modal. A test picks a target project through the bound ProjectSelector,
 * may rename the repository and read the clone URL, then confirms or cancels. Cancel waits for the
 * modal to go and returns the page. Confirm only clicks, and the caller checks the outcome.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class MoveConfirmationDialog extends AbstractElementPageObject {

    private final RepositoryManagementPage page;

    public MoveConfirmationDialog(
            @Nonnull final RepositoryManagementPage page, @Nonnull final PageElement container) {
        super(container);

        this.page = page;
    }

    public RepositoryManagementPage clickCancel() {
        container.find(By.id("cancel-move-repository-button")).click();
        Poller.waitUntilFalse(container.timed().isPresent());
        // The page is returned only after the modal is no longer present.
        return page;
    }

    public void clickConfirm() {
        // No wait follows the click, so the caller checks the outcome itself, for example with
        // isUrlAlreadyTakenError or isVisible.
        container.find(By.id("confirm-move-repository-button")).click();
    }

    public String getCloneUrl() {
        return container.find(By.cssSelector("[data-testid='clone-url']")).getText();
    }

    public ProjectSelector getProjectSelector() {
        return pageBinder.bind(ProjectSelector.class, container);
    }

    public String getRepositoryName() {
        // Reads the input's value and not its text, since the name lives in a form field.
        return repositoryName().getValue();
    }

    public TimedCondition isUrlAlreadyTakenError() {
        return container.find(By.cssSelector("[data-testid='url-already-taken']")).timed().isVisible();
    }

    public TimedCondition isVisible() {
        return container.timed().isVisible();
    }

    public void setRepositoryName(String repoName) {
        // Clearing first replaces the current name instead of appending to it.
        repositoryName().clear().type(repoName);
    }

    private PageElement repositoryName() {
        return container.find(By.id("repository-name-field"));
    }
}
