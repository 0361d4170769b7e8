/*
 * Browser tests for the repository-management admin page, logged in as admin before each test.
 * Each test seeds projects and repositories with a name prefix of its own, searches by that
 * prefix, and then works the location and activity filters, the per-row actions menu, the bulk
 * actions or the related-repositories view. search revisits the page with a search term, row waits
 * for a named row and returns it, and waitForNames polls the listed names against a matcher, since
 * the list updates after each change.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.AboutPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hamcrest.Matcher;
import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RepositoryManagementTest extends BrowserTestBase
{
    @Before
    public void logInAsAdmin()
    {
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(AboutPage.class);
    }

    @Test
    public void searchAndLocationFilterNarrowTheList()
    {
        store().addProject("RMF", "Filtered", "").addRepository("rmf-team");
        // The public repository should show under projects and again under the public filter.
        store().getProject("RMF").addRepository("rmf-open").setPublic(true);
        store().addProject("~USER", "Regular User", "").addRepository("rmf-mine");
        // The test expects the ~USER repository under active personal repositories and the ~GONE
        // one under deleted ones.
        store().addProject("~GONE", "Gone User", "").addRepository("rmf-left");
        RepositoryManagementPage page = product.visit(RepositoryManagementPage.class);

        page.enterTextInSearchBox("rmf-");
        waitForNames(page, containsInAnyOrder("rmf-team", "rmf-open", "rmf-mine", "rmf-left"));
        // Every highlighted fragment in the results must equal the search term.
        assertThat(page.getHighlights(), everyItem(equalTo("rmf-")));
        page.getLocationSelector().selectProjects();
        waitForNames(page, containsInAnyOrder("rmf-team", "rmf-open"));
        page.getLocationSelector().selectPersonalActive();
        waitForNames(page, contains("rmf-mine"));
        page.getLocationSelector().selectPersonalDeleted();
        waitForNames(page, contains("rmf-left"));
        page.getLocationSelector().selectPublic();
        waitForNames(page, contains("rmf-open"));
        assertEquals("Public", page.getLocationSelector().getSelectedLocation());
    }

    @Test
    public void oneRepositoryIsDeletedArchivedAndMovedAndCancellingLeavesIt()
    {
        store().addProject("RMO", "One", "").addRepository("rmo-repo");
        // A repository named "rmo-taken" exists in the target project, so moving under that name
        // must fail.
        store().getProject("RMO").addRepository("rmo-taken");
        store().addProject("RMT", "Target", "").addRepository("rmo-taken");
        RepositoryManagementPage page = search("rmo-repo");

        row(page, "rmo-repo").openActionsMenu().clickDelete().clickCancel();
        row(page, "rmo-repo").openActionsMenu().clickArchive().clickCancel();
        // Both cancels must leave the repository unarchived in the store.
        assertFalse(store().getProject("RMO").getRepository("rmo-repo").isArchived());
        row(page, "rmo-repo").openActionsMenu().clickArchive().clickConfirm();
        // A new search binds a fresh page, so the row shows the archived state now stored.
        assertTrue(row(search("rmo-repo"), "rmo-repo").isArchived());
        row(page, "rmo-repo").openActionsMenu().clickUnarchive().clickConfirm();
        assertFalse(row(search("rmo-repo"), "rmo-repo").isArchived());

        MoveConfirmationDialog move = row(page, "rmo-repo").openActionsMenu().clickMove();
        move.getProjectSelector().selectProject("Target");
        move.setRepositoryName("rmo-taken");
        move.clickConfirm();
        // The dialog stays open with a name-taken error, so the same dialog is renamed and
        // confirmed again.
        Poller.waitUntilTrue(page.getMoveConfirmationDialog().isUrlAlreadyTakenError());
        page.getMoveConfirmationDialog().setRepositoryName("rmo-moved");
        page.getMoveConfirmationDialog().clickConfirm();
        assertEquals("Target", row(search("rmo-moved"), "rmo-moved").getProjectName());

        row(page, "rmo-moved").openActionsMenu().clickDelete().confirmDelete();
        // After the delete the target project has no repository under the moved name.
        assertNull(store().getProject("RMT").getRepository("rmo-moved"));
    }

    @Test
    public void severalRepositoriesAreMovedArchivedThenDeleted()
    {
        store().addProject("RMB", "Bulk", "").addRepository("rmb-one");
        store().getProject("RMB").addRepository("rmb-two");
        store().addProject("RMC", "Bulk target", "");
        RepositoryManagementPage page = search("rmb-");
        waitForNames(page, containsInAnyOrder("rmb-one", "rmb-two"));

        row(page, "rmb-one").toggleSelect();
        // With one of two rows selected, select-all shows the mixed state; clicking it then
        // selects both.
        assertEquals(RepositoryManagementPage.SELECT_ALL_STATE_MIXED, page.getSelectAllState());
        page.clickSelectAll();
        assertEquals(RepositoryManagementPage.SELECT_ALL_STATE_CHECKED, page.getSelectAllState());
        page.clickBulkMove();
        BulkMoveConfirmationDialog move = page.getBulkMoveConfirmationDialog();
        // Confirm stays disabled until a target project is chosen.
        assertFalse(move.isConfirmActionsEnabled());
        move.getProjectSelector().selectProject("Bulk target");
        move.clickConfirm();
        Poller.waitUntilEquals("2 succeeded", move.getSuccess());
        move.close();
        // Both repositories now sit in the target project, listed in the order shown.
        assertEquals(List.of("rmb-one", "rmb-two"), store().getProject("RMC").getRepositories().stream()
                .map(repository -> repository.getName()).collect(Collectors.toList()));

        // Each bulk step starts from a fresh search so the rows and selections reflect the step
        // before.
        page = search("rmb-");
        page.clickSelectAll();
        page.clickBulkArchive();
        BulkToggleArchiveConfirmationDialog archive = page.getBulkToggleArchiveConfirmationDialog();
        archive.clickConfirm();
        Poller.waitUntilEquals("2 succeeded", archive.getSuccess());
        archive.close();
        assertTrue(store().getProject("RMC").getRepositories().stream().allMatch(repository -> repository.isArchived()));

        page = search("rmb-");
        page.clickSelectAll();
        page.clickBulkDelete();
        BulkDeleteConfirmationDialog delete = page.getBulkDeleteConfirmationDialog();
        // The delete dialog needs its confirm box checked before confirming.
        delete.checkConfirm();
        delete.clickConfirm();
        Poller.waitUntilEquals("2", delete.getProgress());
        delete.close();
        assertTrue(store().getProject("RMC").getRepositories().isEmpty());
    }

    @Test
    public void activityDatesKeepTheRepositoriesLastActiveWithinThem()
    {
        // Only this repository gets a commit, so only it has recent activity; the commit's file
        // map is empty.
        store().addProject("RMA", "Active", "").addRepository("rma-active").addCommit(null, "admin", "Work", Map.of());
        store().getProject("RMA").addRepository("rma-idle");
        RepositoryManagementPage page = search("rma-");
        waitForNames(page, containsInAnyOrder("rma-active", "rma-idle"));

        page.getActivityFilter().chooseFromToday();
        // Activity from today keeps the repository committed to in this test.
        waitForNames(page, contains("rma-active"));
        page.getActivityFilter().chooseFromEndOfNextMonth();
        // A start date in the future leaves no repository.
        waitForNames(page, empty());
        page.getActivityFilter().clearFromDate();
        waitForNames(page, containsInAnyOrder("rma-active", "rma-idle"));
    }

    @Test
    public void relatedRepositoriesAreThoseForkedFromTheSameOrigin()
    {
        // rmr-fork comes from the origin and rmr-fork-of-fork from rmr-fork; rmr-other has no
        // origin.
        Store.Repository origin = store().addProject("RMR", "Related", "").addRepository("rmr-origin");
        store().getProject("RMR").addRepository("rmr-fork").setOrigin(origin);
        store().getProject("RMR").addRepository("rmr-fork-of-fork").setOrigin(store().getProject("RMR").getRepository("rmr-fork"));
        store().getProject("RMR").addRepository("rmr-other");
        RepositoryManagementPage page = search("rmr-");

        row(page, "rmr-fork").openActionsMenu().clickRelatedRepos();
        assertTrue(page.isRelatedRepositoriesPage());
        assertEquals("Related / rmr-fork", page.getRelatedToRepositoryDetails());
        // For rmr-fork the related list is its origin and its own fork, without itself or the
        // unrelated repository.
        waitForNames(page, containsInAnyOrder("rmr-origin", "rmr-fork-of-fork"));
        page.clickGoBack();
        // Polls until the page leaves the related view, since going back takes effect after the
        // click.
        Poller.waitUntilFalse(Conditions.forSupplier(new Timeouts(), page::isRelatedRepositoriesPage));
    }

    private static RepositoryManagementPage search(String text)
    {
        RepositoryManagementPage page = product.visit(RepositoryManagementPage.class);
        page.enterTextInSearchBox(text);
        return page;
    }

    /**
     * Waits until the name is listed, then returns the first row with exactly that name;
     * orElseThrow fails the test if it vanished in between.
     */
    private static RepositoryListItem row(RepositoryManagementPage page, String name)
    {
        waitForNames(page, hasItem(name));
        return page.getRepositories().now().stream().filter(item -> item.getRepositoryName().equals(name))
                .findFirst().orElseThrow();
    }

    /**
     * Builds a query that rereads the names on every poll, so the matcher sees the list as it
     * changes.
     */
    private static void waitForNames(RepositoryManagementPage page, Matcher<? super List<String>> matcher)
    {
        Poller.waitUntil(Queries.forSupplier(new Timeouts(), () -> page.getRepositories().now().stream()
                        .map(RepositoryListItem::getRepositoryName).collect(Collectors.toList())), matcher);
    }
}
