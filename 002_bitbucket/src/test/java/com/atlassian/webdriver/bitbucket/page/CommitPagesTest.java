/*
 * Drives the commit list, commit diff and file diff pages in a browser against a repository that
 * the store seeds again before each test. Setup builds two commits on one line of history, the
 * second a child of the first, with opposite verification flags and different build statuses. It
 * points master at the second commit and feature at the first, then logs in as the system admin on
 * the commit list. Each test binds page objects through product and compares what the pages render
 * with the seeded commits. The private helpers bind the commit table and branch info and flatten
 * diff lines into their text.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.bitbucket.test.BuildStatusTestHelper.State;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.BranchInfo;
import com.atlassian.webdriver.bitbucket.element.BuildStatusDialog;
import com.atlassian.webdriver.bitbucket.element.CommitList;
import com.atlassian.webdriver.bitbucket.element.FileContent;
import com.atlassian.webdriver.bitbucket.element.FileTree;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommitPagesTest extends BrowserTestBase
{
    /**
     * Project key and repository slug passed on every visit; the slug must match the repository
     * that setup adds under the name History.
     */
    private static final String KEY = "COMMITS";
    private static final String SLUG = "history";

    /**
     * Reassigned by setup before every test and read back by the tests for ids, dates and
     * statuses.
     */
    private Store.Commit first;
    private Store.Commit second;

    @Before
    public void seedAndLogIn()
    {
        Store.Repository repository = store().addProject(KEY, "Commits", "").addRepository("History");
        // The first commit has no parent (null) and creates notes.txt with five lines; the second
        // commit, below, replaces lines two and five and adds README.md, which gives the diffs
        // that the later tests read.
        first = repository.addCommit(null, "Alice", "Add the notes", Map.of("notes.txt", "one\ntwo\nthree\nfour\nfive\n"))
                .setVerified(false);
        // Passing the first commit's id as parent makes the history linear, first then second.
        second = repository.addCommit(first.getId(), "Bob", "Change the notes, add a readme",
                Map.of("notes.txt", "one\n2\nthree\nfour\n5\n", "README.md", "Read me\n")).setVerified(true);
        // The second commit gets two builds with different results, so the build dialog can be
        // checked by key; the first commit's single cancelled build is what its row in the list
        // shows as its icon.
        second.getBuildStatuses().put("ci", State.SUCCESSFUL);
        second.getBuildStatuses().put("lint", State.FAILED);
        first.getBuildStatuses().put("ci", State.CANCELLED);
        // master points at the newest commit and feature at the older one, so listing feature
        // shows one commit and the first commit's page shows both branches.
        repository.addBranch("master", second.getId());
        repository.addBranch("feature", first.getId());
        // Login lands on the commit list, which tests that don't navigate first read straight away
        // through commitList.
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(CommitListPage.class, KEY, SLUG);
    }

    @Test
    public void listsTheCommitsOfTheRepositoryAndOfABranchNewestFirst()
    {
        List<CommitList.CommitListEntry> rows = commitList().getRows();

        // Rows come newest first, so the second commit's message and author lead.
        assertEquals(List.of("Change the notes, add a readme", "Add the notes"),
                rows.stream().map(CommitList.CommitListEntry::getMessage).collect(Collectors.toList()));
        assertEquals(List.of("Bob", "Alice"), rows.stream().map(CommitList.CommitListEntry::getAuthor).collect(Collectors.toList()));
        // The newest row's full hash must equal the second commit's id, and the older row's
        // machine date must be the stored date in its toString form.
        assertEquals(second.getId(), rows.get(0).getCommitHash());
        assertEquals(first.getDate().toString(), rows.get(1).getMachineDate());

        // With a branch name the list shows only commits reachable from feature, which is just the
        // first commit, by its id cut to 11 characters.
        product.visit(CommitListPage.class, KEY, SLUG, "feature");
        assertEquals(List.of(first.getId().substring(0, 11)),
                commitList().getRows().stream().map(CommitList.CommitListEntry::getCommitId).collect(Collectors.toList()));
    }

    @Test
    public void marksACommitWithTwoParentsAsAMerge()
    {
        Store.Repository repository = store().getProject(KEY).getRepository(SLUG);
        // setMerged(first) gives the new commit on top of the second a second parent, and the
        // branch merged points at it.
        repository.addBranch("merged", repository.addCommit(second.getId(), "Carol", "Merge feature", Map.of()).setMerged(first).getId());
        product.visit(CommitListPage.class, KEY, SLUG, "merged");

        // Newest first: only the merge commit is marked; the two seeded commits below it are not.
        assertEquals(List.of(true, false, false), commitList().getRows().stream().map(CommitList.CommitListEntry::isMerge)
                .collect(Collectors.toList()));
    }

    @Test
    public void readsACommitDiffInBothViewsAndMovesThroughItsFiles()
    {
        // The page opens unified and switchToSideBySide returns the side-by-side page; README.md,
        // added by the second commit, is shown first, so its from side is empty and its to side
        // has its one line.
        ChangesetSideBySideDiffPage sideBySide = product.visit(ChangesetUnifiedDiffPage.class, KEY, SLUG, second.getId())
                .switchToSideBySide();
        assertEquals(List.of(), texts(sideBySide.getFileContent().getFromLines()));
        assertEquals(List.of("Read me"), texts(sideBySide.getFileContent().getToLines()));

        ChangesetUnifiedDiffPage unified = sideBySide.switchToUnified();
        assertEquals("ADDED", unified.getFileContent().getToolbar().getChangeType());
        // The file tree is bound by its container class and lists README.md before notes.txt.
        FileTree tree = product.getPageBinder().bind(FileTree.class, By.className(FileTree.FILE_TREE_CONTAINER_CSS_CLASS),
                TimeoutType.DEFAULT);
        assertEquals(List.of("README.md", "notes.txt"), tree.getNodes().stream().map(FileTree.Node::getName)
                .collect(Collectors.toList()));

        // Clicking the second node loads notes.txt; in the unified list each removed line comes
        // before its replacement, so two at index 1 is a delete and 2 at index 2 an add, and five
        // and 5 follow the same way.
        tree.getNodes().get(1).click();
        List<? extends FileContent.Line> lines = unified.getFileContent().getDiffLines();
        assertEquals(List.of("one", "two", "2", "three", "four", "five", "5"), texts(lines));
        assertEquals(List.of(false, true, false, false, false, true, false),
                lines.stream().map(FileContent.Line::isDelete).collect(Collectors.toList()));
        assertTrue(lines.get(2).isAdd());
    }

    @Test
    public void viewsAFileDiffSideBySideAndStepsThroughItsChanges()
    {
        // Clears local storage so that nothing kept by earlier visits carries into this page.
        product.getTester().getDriver().executeScript("localStorage.clear()");
        // Without a revision, notes.txt shows its latest change, from the second commit: old lines
        // on the from side, new lines on the to side, and that commit's author, short id and date
        // in the header.
        FileSideBySideDiffPage page = product.visit(FileSideBySideDiffPage.class, KEY, SLUG, "notes.txt");
        assertEquals(List.of("one", "two", "three", "four", "five"), texts(page.getFileContent().getFromLines()));
        assertEquals(List.of("one", "2", "three", "four", "5"), texts(page.getFileContent().getToLines()));
        assertEquals("Bob", page.getCurrentRevisionAuthor());
        assertEquals(second.getId().substring(0, 11), page.getCurrentRevisionId());
        assertEquals(second.getDate().toString(), page.getCurrentRevisionMachineDate());

        // The first step focuses the line two change and the second step the line five change;
        // focused reads old text, then new text.
        page.moveToNextChange(true);
        assertEquals(List.of("two", "2"), focused(page));
        page.moveToNextChange(true);
        assertEquals(List.of("five", "5"), focused(page));
        // A step with false, then moveToPreviousChange with true, brings the focus back to the
        // line two change.
        page.moveToNextChange(false);
        page.moveToPreviousChange(true);
        assertEquals(List.of("two", "2"), focused(page));
    }

    @Test
    public void picksAnOlderRevisionOfAFile()
    {
        // loadUntilRevision picks the first commit, so the header names that commit's author and
        // short id.
        FileSideBySideDiffPage older = product.visit(FileSideBySideDiffPage.class, KEY, SLUG, "notes.txt")
                .loadUntilRevision(first.getId());

        assertEquals("Alice", older.getCurrentRevisionAuthor());
        assertEquals(first.getId().substring(0, 11), older.getCurrentRevisionId());
        FileUnifiedDiffPage unified = older.switchToUnified();
        // The first commit created the file, so the unified view lists its five original lines
        // with none of the second commit's edits.
        assertEquals(List.of("one", "two", "three", "four", "five"), texts(unified.getFileContent().getDiffLines()));
    }

    @Test
    public void readsACommitsSignatureBranchesAndBuilds()
    {
        List<CommitList.CommitListEntry> rows = commitList().getRows();
        // The newest row is the verified second commit and the older row is the unverified first
        // commit, whose one cancelled build is shown as its icon.
        assertTrue(rows.get(0).isVerified());
        assertTrue(rows.get(1).isNotVerified());
        assertEquals(State.CANCELLED, rows.get(1).getBuildStatusIcon().getState());
        // Opening the signature dialog from the verified row only has to make it visible.
        Poller.waitUntilTrue(rows.get(0).openCommitSignatureVerificationDialog().timed().isVisible());

        ChangesetUnifiedDiffPage page = product.visit(ChangesetUnifiedDiffPage.class, KEY, SLUG, first.getId());
        // The first commit is reachable from both branches, so branch info shows several and the
        // expanded list names master, then feature.
        assertEquals(List.of("master", "feature"), branchInfo(page).showMultipleBranches().getBranches().stream()
                .map(BranchInfo.BranchInfoItem::getName).collect(Collectors.toList()));

        page = product.visit(ChangesetUnifiedDiffPage.class, KEY, SLUG, second.getId());
        // The build summary icon on the second commit's page opens the dialog bound by id, where
        // builds are looked up by key.
        page.elementFinder.find(By.cssSelector(".build-status-summary .build-icon")).click();
        BuildStatusDialog builds = product.getPageBinder().bind(BuildStatusDialog.class, By.id("build-status-dialog"));
        assertEquals(State.SUCCESSFUL, builds.getBuildStatusForKey("ci").get().getStatus());
        assertEquals(State.FAILED, builds.getBuildStatusForKey("lint").get().getStatus());

        // Only master contains the second commit, so branch info shows a single branch; following
        // it leads to master's commit list with both commits.
        branchInfo(page).getSingleBranch().click();
        assertEquals(2, commitList().getRows().size());
    }

    private static CommitList commitList()
    {
        // Binds the commits table of whatever page is current, waiting up to the default timeout.
        return product.getPageBinder().bind(CommitList.class, By.className("commits-table"), TimeoutType.DEFAULT);
    }

    private static BranchInfo branchInfo(BitbucketPage page)
    {
        // Binds branch info inside the given page's branch-info element for the seeded project and
        // repository.
        return product.getPageBinder().bind(BranchInfo.class, page.elementFinder.find(By.className("branch-info")), KEY, SLUG);
    }

    private static List<String> focused(FileSideBySideDiffPage page)
    {
        // Text of the pre elements in the change marked last-focus, which is the one most recently
        // moved to; side by side this gives the old line, then the new one.
        return page.getFileContent().findAll(By.cssSelector(".last-focus pre")).stream().map(PageElement::getText)
                .collect(Collectors.toList());
    }

    private static List<String> texts(List<? extends FileContent.Line> lines)
    {
        // Source text of each diff line, in page order.
        return lines.stream().map(FileContent.Line::getSourceText).collect(Collectors.toList());
    }
}
