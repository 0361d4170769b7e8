/*
 * Browser tests of the create-pull-request page: choosing source and target branches, filling in
 * the details and submitting, validation errors, creating from a fork, the head-commit badge and
 * build status, the folded branch summary, and the commit list. Before each test the PRC project
 * is fetched or created, a new repository gets master and feature branches, and the admin logs in.
 * Each test chooses branches with pick, acts through the PullRequestCreatePage page object, and
 * checks both the page it lands on and the pull requests held in the Store.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.bitbucket.test.BuildStatusTestHelper;
import com.atlassian.bitbucket.test.DefaultFuncTestData;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.CommitList;
import com.atlassian.webdriver.bitbucket.element.SourceTargetSelector;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PullRequestCreatePageTest extends BrowserTestBase
{
    private Store.Repository repository;

    @Before
    public void logIn()
    {
        // The project is added only when missing, because this setup runs before every test while
        // the Store keeps the projects made by earlier ones.
        Store.Project project = store().getProject("PRC") == null ? store().addProject("PRC", "Pull requests", "")
                : store().getProject("PRC");
        // A time-based name gives every test an empty repository, so getPullRequests().get(0)
        // below is always the pull request that test created.
        repository = project.addRepository("Feature " + System.nanoTime());
        repository.addBranch("master", "c0ffee1");
        repository.addBranch("feature", "f3a7e1e");
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ProjectListPage.class);
    }

    @Test
    public void createsAPullRequestAndLandsOnIt()
    {
        PullRequestCreatePage create = visit();
        pick(create, "feature", "master");
        create.getDetails().setTitle("Add the feature").setDescription("Adds it.")
                .addReviewer(DefaultFuncTestData.getRegularUser());

        // clickSubmit returns the overview of the new pull request; its id must equal that of the
        // single pull request now in the Store.
        PullRequestOverviewPage overview = create.clickSubmit();
        assertEquals("Add the feature", overview.getPullRequestTitle());
        assertEquals(DefaultFuncTestData.getAdminUser(), overview.getPullRequestAuthor());
        assertEquals("feature", overview.getSourceBranch());
        assertEquals("master", overview.getTargetBranch());
        Store.PullRequest created = repository.getPullRequests().get(0);
        assertEquals(overview.getPullRequestId(), created.getId());
        assertEquals("Adds it.", created.getDescription());
        assertEquals(Collections.singletonList(DefaultFuncTestData.getRegularUser()), created.getReviewers());
    }

    @Test
    public void refusesEqualBranchesAndAMissingTitle()
    {
        PullRequestCreatePage create = visit();
        pick(create, "master", "master");
        create.getDetails().setTitle("Nothing to merge");
        // Source and target are both master, so the submit is refused. clickSubmitExpectingErrors
        // keeps the test on the create page, and the error text is read from the first
        // .aui-message-error element; no pull request is stored.
        create = create.clickSubmitExpectingErrors();
        Poller.waitUntilTrue(Conditions.forSupplier(() -> "The source and target branch must differ."
                .equals(product.getTester().getDriver().findElement(By.cssSelector(".aui-message-error")).getText())));
        assertEquals(0, repository.getPullRequests().size());

        pick(create, "feature", "master");
        create.getDetails().setTitle("");
        // A new local holds the refused page because create is reassigned above and so cannot be
        // captured by the lambda, which needs an effectively final variable.
        PullRequestCreatePage refused = create.clickSubmitExpectingErrors();
        Poller.waitUntilTrue(Conditions.forSupplier(() -> !refused.getTitleFieldErrors().isEmpty()));
        assertEquals(Collections.singletonList("Enter a title."), refused.getTitleFieldErrors());
        assertEquals(0, repository.getPullRequests().size());
    }

    @Test
    public void createsAPullRequestFromAForkIntoItsOrigin()
    {
        Store.Repository fork = store().getProject("PRC").addRepository("Fork " + System.nanoTime());
        // setOrigin links the fork to this repository, so the create page offers it as a source,
        // labelled as project name, a slash, then repository name.
        fork.setOrigin(repository);
        fork.addBranch("forked", "f0e1d2c");
        PullRequestCreatePage create = visit();
        create.getSourceRepositorySelector().open().selectItemByExactName("Pull requests / " + fork.getName());
        // Waits until the URL carries sourceRepoId, meaning the page has switched to the fork as
        // its source, before picking branches; otherwise the selector could still list the
        // origin's branches.
        Poller.waitUntilTrue(Conditions.forSupplier(() -> product.getTester().getDriver().getCurrentUrl().contains("sourceRepoId")));
        pick(create, "forked", "master");
        create.getDetails().setTitle("From the fork");

        PullRequestOverviewPage overview = create.clickSubmit();
        assertEquals("forked", overview.getSourceBranch());
        assertEquals("master", overview.getTargetBranch());
        // The pull request is stored in the origin repository and records the fork as the
        // repository it comes from.
        assertEquals(fork, repository.getPullRequests().get(0).getFromRepository());
    }

    @Test
    public void showsTheHeadCommitOfTheBranchPicked()
    {
        // A commit with no parent that carries a successful "ci" build status; the built branch
        // points at it, so the source badge and build icon show this commit.
        Store.Commit commit = repository.addCommit(null, "Carol", "Build it", Map.of("build.txt", "yes\n"));
        commit.getBuildStatuses().put("ci", BuildStatusTestHelper.State.SUCCESSFUL);
        repository.addBranch("built", commit.getId());
        PullRequestCreatePage create = visit();
        create.getSourceBranchSelector().open().selectItemByExactName("built");

        SourceTargetSelector.CommitBadge badge = product.getPageBinder().bind(SourceTargetSelector.class).getSourceChangsetBadge();
        assertEquals("Carol", badge.getAuthor());
        // The badge shows the commit id cut to its first 11 characters.
        assertEquals(commit.getId().substring(0, 11), badge.getId());
        assertEquals(BuildStatusTestHelper.State.SUCCESSFUL, create.getSourceBuildIcon().getState());
    }

    @Test
    public void foldsThePickedBranchesAndUnfoldsThemToChange()
    {
        PullRequestCreatePage create = visit();
        pick(create, "feature", "master");

        // Continue folds the selectors into a text summary and shows the details form; Change
        // brings the selectors back and hides the form.
        assertTrue(create.clickContinue().isShowingPRForm());
        assertEquals("feature", create.getCollapsedSourceBranch().getText());
        assertEquals("master", create.getCollapsedTargetBranch().getText());
        assertFalse(create.clickChange().isShowingPRForm());
    }

    @Test
    public void listsTheCommitsThePullRequestWouldBring()
    {
        Store.Commit base = repository.addCommit(null, "Alice", "Start", Map.of("a.txt", "a\n"));
        // Pointing master at base replaces the master set in setup, so work is exactly one commit
        // ahead and the list holds only "Do the work".
        repository.addBranch("master", base.getId());
        repository.addBranch("work", repository.addCommit(base.getId(), "Bob", "Do the work", Map.of("a.txt", "b\n")).getId());
        PullRequestCreatePage create = visit();
        pick(create, "work", "master");

        assertEquals(List.of("Do the work"), create.clickContinue().getCommitList().getRows().stream()
                .map(CommitList.CommitListEntry::getMessage).collect(Collectors.toList()));
    }

    private PullRequestCreatePage visit()
    {
        return product.visit(PullRequestCreatePage.class, "PRC", repository.getSlug());
    }

    /**
     * Opens the source selector before the target and picks each by exact name.
     */
    private static void pick(PullRequestCreatePage create, String from, String to)
    {
        create.getSourceBranchSelector().open().selectItemByExactName(from);
        create.getTargetBranchSelector().open().selectItemByExactName(to);
    }
}
