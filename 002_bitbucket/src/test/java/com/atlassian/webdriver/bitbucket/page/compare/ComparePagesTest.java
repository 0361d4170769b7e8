/*
 * Compares branches of a seeded repository on the commits and diff compare pages, swaps them,
 * starts a pull request and shows an error for a missing branch. Each test gets a new repository
 * in project "CMP", named with System.nanoTime, holding four commits. "notes" sits at the root,
 * "start" and then "finish" go on top of it for "feature", "draft" points at "start", and "fix"
 * goes on "notes" for "master". A comparison lists the source's commits that the target lacks,
 * newest first. Branch choices are read back from the URL through waitForBranches.
 */
package com.atlassian.webdriver.bitbucket.page.compare;

import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.CommitList;
import com.atlassian.webdriver.bitbucket.element.FileContent;
import com.atlassian.webdriver.bitbucket.element.FileTree;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.ProjectListPage;
import com.atlassian.webdriver.bitbucket.page.PullRequestCreatePage;
import com.atlassian.webdriver.bitbucket.page.PullRequestOverviewPage;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ComparePagesTest extends BrowserTestBase
{
    private static final String KEY = "CMP";

    private String slug;

    @Before
    public void seedAndLogIn()
    {
        // The project is added only the first time; later tests reuse it from the store.
        Store.Project project = store().getProject(KEY) == null ? store().addProject(KEY, "Compare", "") : store().getProject(KEY);
        Store.Repository repository = project.addRepository("Compared " + System.nanoTime());
        Store.Commit notes = repository.addCommit(null, "Alice", "Add the notes", Map.of("notes.txt", "one\n"));
        Store.Commit start = repository.addCommit(notes.getId(), "Bob", "Start the feature", Map.of("feature.txt", "one\n"));
        Store.Commit finish = repository.addCommit(start.getId(), "Bob", "Finish the feature",
                Map.of("feature.txt", "one\ntwo\n"));
        Store.Commit fix = repository.addCommit(notes.getId(), "Alice", "Fix the notes", Map.of("notes.txt", "1\n"));
        repository.addBranch("master", fix.getId());
        repository.addBranch("feature", finish.getId());
        repository.addBranch("draft", start.getId());
        slug = repository.getSlug();
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ProjectListPage.class);
    }

    @Test
    public void picksTheSourceAndTheTargetAndReadsTheCommits()
    {
        CommitsComparePage page = product.visit(CommitsComparePage.class, KEY, slug);
        page.getSourceTargetSelector().getSourceBranchSelector().open().selectItemByExactName("feature");
        // Picking only the source leaves the target at "master".
        waitForBranches(page, "feature", "master");
        page.getSourceTargetSelector().getTargetBranchSelector().open().selectItemByExactName("draft");
        waitForBranches(page, "feature", "draft");

        // "draft" already has "start", so only "finish" is left against it.
        assertEquals(List.of("Finish the feature"), messages(page));
    }

    @Test
    public void readsTheDiffAndTheCommitsOfTheComparison()
    {
        DiffComparePage diff = product.visit(DiffComparePage.class, KEY, slug, "feature", "master");
        // Only feature.txt is expected: notes.txt changed on "master" alone, so it does not show
        // here.
        assertEquals(List.of("feature.txt"), diff.getTree().getNodes().stream().map(FileTree.Node::getName)
                .collect(Collectors.toList()));
        // feature.txt went from "one" to "one" and "two", so both lines show in the diff.
        assertEquals(List.of("one", "two"), diff.getDiff().getDiffLines().stream().map(FileContent.Line::getSourceText)
                .collect(Collectors.toList()));

        // Both feature commits are missing from "master", and they are listed newest first.
        assertEquals(List.of("Finish the feature", "Start the feature"), messages(diff.switchTabUsingKeyboard()));
    }

    @Test
    public void swapsTheBranches()
    {
        CommitsComparePage page = product.visit(DiffComparePage.class, KEY, slug, "feature", "master").switchTab()
                .clickSwapBranches();
        waitForBranches(page, "master", "feature");

        // After the swap, "master" is the source, and its one commit "fix" is not on "feature".
        assertEquals(List.of("Fix the notes"), messages(page));
    }

    @Test
    public void startsAPullRequestFromTheComparison()
    {
        PullRequestCreatePage create = product.visit(DiffComparePage.class, KEY, slug, "feature", "master")
                .createPullRequest();
        create.getDetails().setTitle("Finish the feature");

        PullRequestOverviewPage overview = create.clickSubmit();
        assertEquals("feature", overview.getSourceBranch());
        assertEquals("master", overview.getTargetBranch());
    }

    @Test
    public void equalBranchesHaveNoCommitsForAPullRequest()
    {
        // The same branch on both sides leaves nothing to list.
        CommitsComparePage page = product.visit(DiffComparePage.class, KEY, slug, "feature", "feature").switchTab();

        assertEquals(List.of(), messages(page));
        assertFalse(page.isPullRequestButtonEnabled());
    }

    @Test
    public void showsABranchTheRepositoryLacksAndTheCreateAction()
    {
        DiffComparePage page = product.visit(DiffComparePage.class, KEY, slug, "gone", "master");

        assertTrue(page.hasCompareError());
        assertTrue(page.getCompareErrorText().contains("gone"));
        // The create action stays on the toolbar despite the error, pointing at the repository's
        // pull request creation URL.
        assertTrue(page.getCreatePullRequestToolbarAction().getUrl().endsWith(slug + "/pull-requests?create"));
    }

        private static void waitForBranches(ComparePage page, String source, String target)
    {
        // Waits until the URL has a query string and both names parsed from it match; before that
        // the URL may still hold the previous selection.
        Poller.waitUntilTrue(Conditions.forSupplier(() -> product.getTester().getDriver().getCurrentUrl().contains("?")
                && source.equals(page.getSourceBranchFromUrl()) && target.equals(page.getTargetBranchFromUrl())));
    }

    private static List<String> messages(CommitsComparePage page)
    {
        // Messages come in the order the page lists the rows.
        return page.getCommits().getRows().stream().map(CommitList.CommitListEntry::getMessage).collect(Collectors.toList());
    }
}
