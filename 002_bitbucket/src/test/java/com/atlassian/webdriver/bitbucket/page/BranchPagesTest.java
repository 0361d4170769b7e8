/*
 * Exercises branch creation, branch switching on the commit list and fork synchronisation, each
 * test against a fresh repository. Before each test the project BRA is made once and then reused,
 * a uniquely named repository gets master and develop, and the system administrator logs in. Fork
 * tests link the repository to an origin with setRefSyncOrigin and check the banner and the
 * dialog. divergeFromAnOrigin builds real commit histories so that merge, rebase and conflict
 * cases differ. Outcomes are read from the repository's branches and commits in the Store.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.CommitList;
import com.atlassian.webdriver.bitbucket.page.repository.sync.RefSyncBanner;
import com.atlassian.webdriver.bitbucket.page.repository.sync.RefSyncDialog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BranchPagesTest extends BrowserTestBase
{
    private Store.Repository repository;

    @Before
    public void logIn()
    {
        // The project is made only by the first test; later tests of the class find it already in
        // the shared Store.
        Store.Project project = store().getProject("BRA") == null ? store().addProject("BRA", "Branches", "")
                : store().getProject("BRA");
        // nanoTime keeps each repository name distinct, so the tests never share branches.
        repository = project.addRepository("Trunk " + System.nanoTime());
        repository.addFile("README.md", "hello");
        // The two branch targets differ, so a later check of a new branch's target tells which
        // branch it was made from.
        repository.addBranch("master", "c0ffee1");
        repository.addBranch("develop", "d3ve10p");
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ProjectListPage.class);
    }

    @Test
    public void createsABranchAndLandsOnItsFiles()
    {
        BranchCreationPage create = product.visit(BranchCreationPage.class)
                .setRepository("Branches", repository.getName())
                .setBranchType("Feature")
                .setBranchFrom("refs/heads/develop")
                .setBranchName("login");
        // The Feature type gives the feature/ prefix, which the preview joins to the name typed.
        assertEquals("feature/", create.getBranchPrefix());
        assertEquals("develop", create.getPreviewSourceBranchName().now());
        assertEquals("feature/login", create.getPreviewTargetBranchName().now());

        FileBrowserPage files = create.createBranch("BRA", repository.getSlug());
        assertTrue(files.doesHaveFile("README.md"));
        // The new branch points at develop's target, so it was made from the branch chosen and not
        // from master.
        assertEquals("d3ve10p", repository.getBranches().get("feature/login"));
    }

    @Test
    public void createFormRefusesNoRepositoryAndAnEmptyName()
    {
        BranchCreationPage create = product.visit(BranchCreationPage.class).setBranchName("orphan");
        // No repository is chosen yet, so the submit must fail with the empty-repository error.
        submit(create);
        assertTrue(create.hasEmptyRepositoryError());

        create.setRepository("Branches", repository.getName()).setBranchName(" ");
        submit(create);
        assertFalse(create.hasEmptyRepositoryError());
        // Once a repository is set, only branch-name carries an error, because a name of a single
        // space is refused.
        assertEquals(List.of("branch-name"), create.getFieldsWithErrors(create.body));
        // The repository must still have only its two seeded branches, in the order they were
        // added.
        assertEquals(List.of("master", "develop"), List.copyOf(repository.getBranches().keySet()));
    }

    @Test
    public void switchesBranchAndCreatesABranchFromThere()
    {
        CommitListPage commits = product.visit(CommitListPage.class, "BRA", repository.getSlug());
        commits.getBranchSelector().open().selectItemByName("develop");
        commits = product.getPageBinder().bind(CommitListPage.class, "BRA", repository.getSlug(), "develop");
        // Choosing develop moves to the commit list until develop, which the bind above also
        // names.
        assertTrue(product.getTester().getDriver().getCurrentUrl().endsWith("/commits?until=develop"));

        BranchCreationPage create = commits.goCreateBranchFrom();
        assertEquals("develop", create.getPreviewSourceBranchName().now());
        // With no type chosen, the new branch gets the bugfix/ prefix, as the assertion below
        // reads it.
        create.setBranchName("typo").createBranch("BRA", repository.getSlug());
        assertEquals("d3ve10p", repository.getBranches().get("bugfix/typo"));
    }

    @Test
    public void showsTheJiraIssueTheBranchIsFor()
    {
        // BranchParamsBuilder builds the page parameters for a repository id and an issue key,
        // which the page must fill in.
        BranchCreationPage create = product.visit(BranchCreationPage.class, new BranchCreationPage.BranchParamsBuilder()
                .repo(repository.getId()).issueKey("BRA-7").build());

        assertEquals("BRA-7", create.getIssueKey());
    }

    @Test
    public void warnsAUserWhoMayNotWriteToTheRepository()
    {
        String params = new BranchCreationPage.BranchParamsBuilder().repo(repository.getId()).build();
        assertFalse(product.visit(BranchCreationPage.class, params).hasNoWriteAccess());
        // Clearing cookies signs the administrator out before the regular user opens the page with
        // the same parameters.
        product.getTester().getDriver().manage().deleteAllCookies();

        assertTrue(product.visit(BitbucketLoginPage.class).loginAsRegularUser(BranchCreationPage.class, params).hasNoWriteAccess());
    }

    @Test
    public void warnsOfTheRepositoryPickedAndRefusesTheBranch()
    {
        product.getTester().getDriver().manage().deleteAllCookies();
        BranchCreationPage create = product.visit(BitbucketLoginPage.class).loginAsRegularUser(BranchCreationPage.class)
                .setRepository("Branches", repository.getName());
        assertTrue(create.hasNoWriteAccess());

        submit(create.setBranchName("denied"));
        // Submitting despite the warning must not create the branch under the bugfix/ prefix.
        assertFalse(repository.getBranches().containsKey("bugfix/denied"));
    }

    @Test
    public void synchronizesTheDivergedDefaultBranchOfAFork()
    {
        Store.Repository origin = store().getProject("BRA").addRepository("Origin " + System.nanoTime());
        origin.addBranch("master", "0r1g1n");
        origin.addBranch("develop", "d3ve10p");
        // The origin's master target differs from the fork's but develop matches, so the banner
        // counts 1 diverged branch.
        repository.setRefSyncOrigin(origin);

        FileBrowserPage files = product.visit(FileBrowserPage.class, "BRA", repository.getSlug());
        RefSyncBanner banner = product.getPageBinder().bind(RefSyncBanner.class);
        assertTrue(banner.isVisible());
        assertEquals("1 branch has diverged from " + origin.getName() + ".", banner.getMessage());

        files.getSynchronizeButton().click();
        RefSyncDialog dialog = product.getPageBinder().bind(RefSyncDialog.class);
        Poller.waitUntilTrue(dialog.isOpen());
        assertTrue(dialog.hasDiscard());
        dialog.getDiscardOption().click();
        dialog.clickMainAction();
        // Discard resets the fork's master to the origin's target, and the banner no longer shows.
        assertEquals("0r1g1n", repository.getBranches().get("master"));
        assertFalse(product.getPageBinder().bind(RefSyncBanner.class).isVisible());
    }

    @Test
    public void mergesTheOriginIntoAForkAndStopsAtAConflict()
    {
        Store.Commit theirs = divergeFromAnOrigin();
        RefSyncDialog dialog = openRefSyncDialog();
        assertTrue(dialog.hasRebase());
        dialog.getMergeOption().click();
        dialog.clickMainAction();
        // After the merge, the fork's new master commit has the origin's Theirs commit as its
        // merged parent.
        assertEquals(theirs, repository.getCommit(repository.getBranches().get("master")).getMerged());

        Store.Repository origin = repository.getRefSyncOrigin();
        // The new origin commit writes C into c.txt, which the fork's Ours commit wrote as c, so
        // rebasing must end in the merge-conflict dialog.
        origin.addBranch("master", origin.addCommit(theirs.getId(), "Ann", "Again", Map.of("c.txt", "C\n")).getId());
        dialog = openRefSyncDialog();
        dialog.getRebaseOption().click();
        Poller.waitUntilTrue(dialog.clickMainActionExpectingMergeConflict().isOpen());
    }

    @Test
    public void rebasesAForkOnTheOriginAfterMergingIt()
    {
        Store.Commit theirs = divergeFromAnOrigin();
        RefSyncDialog dialog = openRefSyncDialog();
        dialog.getMergeOption().click();
        dialog.clickMainAction();
        Store.Repository origin = repository.getRefSyncOrigin();
        // This origin commit adds d.txt, which no fork commit touches, so the rebase after the
        // merge succeeds.
        origin.addBranch("master", origin.addCommit(theirs.getId(), "Ann", "More", Map.of("d.txt", "d\n")).getId());
        dialog = openRefSyncDialog();
        dialog.getRebaseOption().click();
        dialog.clickMainAction();

        product.visit(CommitListPage.class, "BRA", repository.getSlug());
        // Newest first: Ours is replayed onto More, which sits on Theirs and Start, and no merge
        // commit stays in the list.
        assertEquals(List.of("Ours", "More", "Theirs", "Start"), product.getPageBinder().bind(CommitList.class,
                By.className("commits-table"), TimeoutType.DEFAULT).getRows().stream().map(CommitList.CommitListEntry::getMessage)
                .collect(Collectors.toList()));
    }

    @Test
    public void keepsTheForkUntilASynchronizeOptionIsPicked()
    {
        divergeFromAnOrigin();
        String ours = repository.getBranches().get("master");
        // The main action is clicked with no option picked, so master must keep the fork's own
        // commit.
        openRefSyncDialog().clickMainAction();
        assertEquals(ours, repository.getBranches().get("master"));
    }

    /**
     * @return the origin's commit on master since the commit it shares with the fork, which has one of its own
     */
    private Store.Commit divergeFromAnOrigin()
    {
        // Both repositories get a Start commit with the same message and file; the origin's master
        // then gets Theirs, and the fork's master gets Ours, whose parent is the id start returned
        // by the origin.
        Store.Repository origin = store().getProject("BRA").addRepository("Upstream " + System.nanoTime());
        String start = origin.addCommit(null, "Ann", "Start", Map.of("a.txt", "a\n")).getId();
        repository.addCommit(null, "Ann", "Start", Map.of("a.txt", "a\n"));
        Store.Commit theirs = origin.addCommit(start, "Ann", "Theirs", Map.of("b.txt", "b\n"));
        origin.addBranch("master", theirs.getId());
        repository.addBranch("master", repository.addCommit(start, "Ben", "Ours", Map.of("c.txt", "c\n")).getId());
        repository.setRefSyncOrigin(origin);
        return theirs;
    }

    private RefSyncDialog openRefSyncDialog()
    {
        product.visit(FileBrowserPage.class, "BRA", repository.getSlug()).getSynchronizeButton().click();
        RefSyncDialog dialog = product.getPageBinder().bind(RefSyncDialog.class);
        Poller.waitUntilTrue(dialog.isOpen());
        return dialog;
    }

    @Test
    public void disablesSynchronization()
    {
        Store.Repository origin = store().getProject("BRA").addRepository("Origin " + System.nanoTime());
        // The origin has only a develop branch; this test needs only the banner's disable link.
        origin.addBranch("develop", "0ther");
        repository.setRefSyncOrigin(origin);

        product.visit(FileBrowserPage.class, "BRA", repository.getSlug());
        RefSyncBanner banner = product.getPageBinder().bind(RefSyncBanner.class);
        assertTrue(banner.hasDisableLink());
        banner.disable();
        // Disabling removes the origin link from the repository in the Store.
        assertNull(repository.getRefSyncOrigin());
    }

    // The form has no page object call that submits it expecting errors; its button is clicked.
    private static void submit(BranchCreationPage create)
    {
        // The click runs inside waitForPageLoad, so the call returns once the page loaded by the
        // submit is ready.
        create.waitForPageLoad(() -> product.getTester().getDriver().findElement(By.id("create-branch-submit")).click());
    }
}
