/*
 * Wraps one row of the repository management table. Reads such as name, project, size and archived
 * state come from the row container. For actions, openActionsMenu runs first, then one click
 * method: the menu item is found from the document root through the injected finder. Each click
 * method waits for its modal and binds a dialog page object that carries the owning page back to
 * the caller.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import java.util.Objects;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class RepositoryListItem extends AbstractElementPageObject {

    private final RepositoryManagementPage page;

    /**
     * Searches from the document root. The menu content and menu items are looked up with it and
     * not inside the row container.
     */
    @Inject
    private PageElementFinder elementFinder;

    public RepositoryListItem(final PageElement container, final RepositoryManagementPage page) {
        super(container);
        this.page = Objects.requireNonNull(page, "page");
    }

    public ToggleArchiveConfirmationDialog clickArchive() {
        // openActionsMenu must run first so this item can become visible before the wait times
        // out.
        final PageElement archiveRepository = elementFinder.find(By.cssSelector("[data-testid='archive-repository']"));
        Poller.waitUntilTrue(archiveRepository.timed().isVisible());
        archiveRepository.click();
        final PageElement confirmationModal =
                container.find(By.xpath("//*[@data-testid='archive-repository-modal']"));
        Poller.waitUntilTrue(confirmationModal.timed().isVisible());

        return pageBinder.bind(ToggleArchiveConfirmationDialog.class, page, confirmationModal);
    }

    public DeleteConfirmationDialog clickDelete() {
        final PageElement deleteRepository = elementFinder.find(By.cssSelector("[data-testid='delete-repository']"));
        Poller.waitUntilTrue(deleteRepository.timed().isVisible());
        deleteRepository.click();
        final PageElement confirmationModal =
                container.find(By.xpath("//*[@data-testid='delete-repository-modal']"));
        Poller.waitUntilTrue(confirmationModal.timed().isVisible());

        // The page and the modal are passed to the dialog constructor, so the dialog can hand the
        // page back when it closes.
        return pageBinder.bind(DeleteConfirmationDialog.class, page, confirmationModal);
    }

    public MoveConfirmationDialog clickMove() {
        final PageElement moveRepository = elementFinder.find(By.cssSelector("[data-testid='move-repository']"));
        Poller.waitUntilTrue(moveRepository.timed().isVisible());
        moveRepository.click();
        final PageElement confirmationModal =
                container.find(By.xpath("//*[@data-testid='move-repository-modal']"));
        Poller.waitUntilTrue(confirmationModal.timed().isVisible());

        return pageBinder.bind(MoveConfirmationDialog.class, page, confirmationModal);
    }

    public void clickRelatedRepos() {
        final PageElement relatedRepositories = elementFinder.find(By.cssSelector("[data-testid='view-related-repositories']"));
        Poller.waitUntilTrue(relatedRepositories.timed().isVisible());
        relatedRepositories.click();
    }

    public ToggleArchiveConfirmationDialog clickUnarchive() {
        final PageElement unarchiveRepository = elementFinder.find(By.cssSelector("[data-testid='unarchive-repository']"));
        Poller.waitUntilTrue(unarchiveRepository.timed().isVisible());
        unarchiveRepository.click();

        // Unarchive looks for the same archive-repository-modal test id as archive, so both
        // directions bind the same dialog type.
        final PageElement confirmationModal =
                container.find(By.xpath("//*[@data-testid='archive-repository-modal']"));
        Poller.waitUntilTrue(confirmationModal.timed().isVisible());

        return pageBinder.bind(ToggleArchiveConfirmationDialog.class, page, confirmationModal);
    }

    public String getProjectName() {
        return container.find(By.className("project-link")).getText();
    }

    public String getRepositoryDescription() {
        return container.find(By.className("repo-description")).getText();
    }

    public String getRepositoryName() {
        return container.find(By.className("repository-link")).getText();
    }

    public String getRepositorySize() {
        return container.find(By.className("repository-size-col")).getText();
    }

    /**
     * Counts lozenges instead of using find, so a row with none simply gives false.
     */
    public boolean isArchived() {
        return container.findAll(By.className("repo-lozenge")).size() > 0;
    }

    public boolean isSelected() {
        return container.find(By.cssSelector("[data-testid=\"select-repository--hidden-checkbox\"]")).isSelected();
    }

    public RepositoryListItem openActionsMenu() {
        container.find(By.cssSelector("button[data-testid='actions-menu-trigger']")).click();

        final PageElement menuActions = elementFinder.find(By.className("actions-menu-content"));
        // Waiting for the menu content stops the following click methods from running before the
        // menu is shown.
        Poller.waitUntilTrue(menuActions.timed().isVisible());

        // Scroll down to bring the menu into view
        container.javascript().execute("window.scrollBy(0, 200)");

        // Returns this so a click method can be chained, as in openActionsMenu().clickDelete().
        return this;
    }

    public void toggleSelect() {
        // td[1] is relative to the row, so only this row's first table cell is clicked. isSelected
        // reads the state back from the hidden checkbox.
        container.find(By.xpath("td[1]")).click();
    }
}
