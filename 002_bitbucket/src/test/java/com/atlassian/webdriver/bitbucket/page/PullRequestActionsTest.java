/*
 * Browser tests of the actions on a pull request's overview page: reviewing oneself, the approve
 * and needs-work toggles, editing, merging, declining and reopening, cancelling a decline,
 * deleting, and approving in a user's personal repository. Each test clicks through page objects,
 * waits with waitFor until the page shows the result, and then reads the Store to check what the
 * server recorded. The PRA project is added once for the whole class. Before each test, logIn adds
 * a new repository with a pull request from feature to master, authored by the regular user, and
 * logs the admin in, so no two tests touch the same pull request.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.bitbucket.test.DefaultFuncTestData;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.PullRequestDeclineDialog;
import com.atlassian.webdriver.bitbucket.element.PullRequestEditDialog;

import java.util.Collections;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class PullRequestActionsTest extends BrowserTestBase
{
    /**
     * The tests expect this name in reviewer lists and statuses after the logged-in admin acts, so
     * it must match the account that loginAsSysAdmin uses.
     */
    private static final String ADMIN = DefaultFuncTestData.getAdminUser();

    private Store.Repository repository;
    private Store.PullRequest pullRequest;

    @BeforeClass
    public static void addProject()
    {
        // Runs once per class, before any test, because every repository that logIn adds is placed
        // in this project and visit() addresses pages by the PRA key.
        store().addProject("PRA", "Pull request actions", "");
    }

    @Before
    public void logIn()
    {
        // The nanoTime suffix gives each test its own repository, so reviewers, statuses and
        // states left by an earlier test cannot affect a later one.
        repository = store().getProject("PRA").addRepository("Actions " + System.nanoTime());
        pullRequest = repository.addPullRequest("Add the feature", DefaultFuncTestData.getRegularUser())
                .setBranches("feature", "master");
        // The author is the regular user and the admin is logged in, so the admin acts as a
        // possible reviewer rather than as the author.
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ProjectListPage.class);
    }

    @Test
    public void addsSelfApprovesAsksForWorkAndRemovesSelf()
    {
        PullRequestOverviewPage page = visit();
        page.addSelfAsReviewer();
        // Each click is followed by a wait on the page before the Store is read, because the Store
        // changes only after the request sent by the click is handled; asserting straight away
        // could race it.
        waitFor(() -> !page.isAddSelfButtonPresent());
        assertEquals(Collections.singletonList(ADMIN), pullRequest.getReviewers());

        page.getApproveButton().clickButton();
        waitFor(() -> "true".equals(page.getApproveButton().getAttribute("aria-pressed")));
        assertEquals(Store.ReviewerStatus.APPROVED, pullRequest.getStatus(ADMIN));
        // Needs-work replaces an approval, which is why approve then reads aria-pressed false.
        // Pressing needs-work a second time clears the status altogether, so getStatus returns
        // null rather than going back to APPROVED.
        page.getNeedsWorkButton().clickButton();
        waitFor(() -> "true".equals(page.getNeedsWorkButton().getAttribute("aria-pressed")));
        assertEquals("false", page.getApproveButton().getAttribute("aria-pressed"));
        page.getNeedsWorkButton().clickButton();
        waitFor(() -> "false".equals(page.getNeedsWorkButton().getAttribute("aria-pressed")));
        assertNull(pullRequest.getStatus(ADMIN));

        // Removing oneself goes through a confirmation dialog; the add-self button coming back is
        // the sign that the reviewer list is empty again.
        page.getRemoveSelfDialog().clickMainAction();
        waitFor(page::isAddSelfButtonPresent);
        assertEquals(Collections.emptyList(), pullRequest.getReviewers());
    }

    @Test
    public void editsTitleAndReviewers()
    {
        PullRequestOverviewPage page = visit();
        PullRequestEditDialog<PullRequestOverviewPage> dialog = page.getEditButton().clickButton();
        dialog.find(By.name("title")).clear().type("Add the better feature");
        dialog.find(By.name("reviewers")).type(ADMIN);
        dialog.clickMainAction();
        waitFor(() -> "Add the better feature".equals(page.getPullRequestTitle()));
        assertEquals(Collections.singletonList(ADMIN), pullRequest.getReviewers());

        // Opening the edit dialog with the shortcut shows that it reloads the saved title rather
        // than keeping an empty form.
        page.editWithShortcut();
        Poller.waitUntilTrue(page.getEditDialog().timed().isVisible());
        assertEquals("Add the better feature", page.getEditDialog().find(By.name("title")).getValue());
    }

    @Test
    public void showsTheAuthorsAvatar()
    {
        assertEquals(DefaultFuncTestData.getRegularUser(), visit().getPullRequestAuthorAvatar().getAttribute("data-username"));
    }

    @Test
    public void merges()
    {
        PullRequestOverviewPage page = visit();
        // The merge button opens a dialog and its main action confirms the merge; the button
        // disappearing marks completion, after which the page no longer allows edits.
        page.getMergeButton().clickButton().clickMainAction();
        waitFor(() -> !page.getMergeButton().isPresent());
        assertEquals(Store.PullRequestState.MERGED, pullRequest.getState());
        assertFalse(page.canEdit());
    }

    @Test
    public void declinesAndReopens()
    {
        PullRequestOverviewPage page = visit();
        // A decline is confirmed the same way. The reopen button appears in place of merge, and
        // reopening sets the Store back to OPEN.
        page.getDeclineButton().clickButton().clickMainAction();
        waitFor(() -> page.getReopenButton().isPresent());
        assertEquals(Store.PullRequestState.DECLINED, pullRequest.getState());
        assertFalse(page.getMergeButton().isPresent());

        page.getReopenButton().clickButton();
        waitFor(() -> page.getMergeButton().isPresent());
        assertEquals(Store.PullRequestState.OPEN, pullRequest.getState());
    }

    @Test
    public void aCancelledDeclineLeavesItOpen()
    {
        PullRequestOverviewPage page = visit();
        PullRequestDeclineDialog<PullRequestOverviewPage> dialog = page.getDeclineButton().clickButton();
        dialog.clickCancel();
        assertFalse(dialog.isPresent());
        assertEquals(Store.PullRequestState.OPEN, pullRequest.getState());
    }

    @Test
    public void deletesAndLandsOnTheRepositorysPullRequests()
    {
        visit().getDeleteButton().clickButton().clickMainAction();
        // Binding the list page fails unless the browser was redirected to this repository's pull
        // requests after the delete.
        product.getPageBinder().bind(PullRequestListPage.class, "PRA", repository.getSlug());
        assertEquals(Collections.emptyList(), repository.getPullRequests());
    }

    @Test
    public void opensAndApprovesAPullRequestOfAUsersRepository()
    {
        String user = DefaultFuncTestData.getRegularUser();
        // A personal project's key is "~" plus the upper-cased user name; for example "user" gives
        // "~USER". It is added only when absent, since the Store keeps projects between tests.
        Store.Project personal = store().getProject("~" + user.toUpperCase()) == null
                ? store().addProject("~" + user.toUpperCase(), "Regular User", "") : store().getProject("~" + user.toUpperCase());
        Store.Repository mine = personal.addRepository("Mine " + System.nanoTime());
        Store.PullRequest tidy = mine.addPullRequest("Tidy up", user).setBranches("tidy", "master");

        // The personal page is addressed by user name rather than by project key.
        UserPullRequestOverviewPage page = product.visit(UserPullRequestOverviewPage.class, user, mine.getSlug(), tidy.getId());
        assertEquals("Tidy up", page.getPullRequestTitle());
        page.getApproveButton().clickButton();
        waitFor(() -> "true".equals(page.getApproveButton().getAttribute("aria-pressed")));
        assertEquals(Store.ReviewerStatus.APPROVED, tidy.getStatus(ADMIN));
    }

    private PullRequestOverviewPage visit()
    {
        return product.visit(PullRequestOverviewPage.class, "PRA", repository.getSlug(), pullRequest.getId());
    }

    /**
     * Wraps a boolean supplier in a Poller condition, so the test polls until it is true and fails
     * if Poller's timeout runs out first.
     */
    private static void waitFor(Supplier<Boolean> condition)
    {
        Poller.waitUntilTrue(Conditions.forSupplier(condition::get));
    }
}
