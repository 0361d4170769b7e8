/*
 * Browser tests of reviewing a pull request: the file tree and diff lines of the effective and
 * iterative diffs, the commit list including one from a fork, line and general comments with
 * replies, edits, deletes, likes, previews, drafts and applied suggestions, and Code Insights
 * reports and annotations. Setup builds a three-commit history in a new repository under the
 * REVIEW project. The base commit adds notes.txt, first changes its second line, and second adds
 * README.md. master points at base and feature at second, and a pull request by admin from feature
 * to master is added before the admin logs in. The helpers visitDiff, names and texts shorten
 * navigation and turn page elements into plain lists to compare.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.bitbucket.codeinsights.annotation.AnnotationSeverity;
import com.atlassian.bitbucket.codeinsights.report.InsightResult;
import com.atlassian.pageobjects.elements.WebDriverLocators;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.Comment;
import com.atlassian.webdriver.bitbucket.element.CommitList;
import com.atlassian.webdriver.bitbucket.element.DiffCommentForm;
import com.atlassian.webdriver.bitbucket.element.EditFileCommitDialog;
import com.atlassian.webdriver.bitbucket.element.FileContent;
import com.atlassian.webdriver.bitbucket.element.FileTree;
import com.atlassian.webdriver.bitbucket.element.Suggestion;
import com.atlassian.webdriver.bitbucket.element.activity.DiffLineCommentActivity;
import com.atlassian.webdriver.bitbucket.element.activity.FileCommentActivity;
import com.atlassian.webdriver.bitbucket.element.codeinsights.CodeInsightsDiffAnnotation;
import com.atlassian.webdriver.bitbucket.element.codeinsights.CodeInsightsOverviewAnnotation;
import com.atlassian.webdriver.bitbucket.element.codeinsights.CodeInsightsOverviewDialog;
import com.atlassian.webdriver.bitbucket.element.codeinsights.CodeInsightsOverviewReport;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PullRequestReviewTest extends BrowserTestBase
{
    private static final String KEY = "REVIEW";

    private Store.Repository repository;
    /**
     * Kept as fields because tests diff between these two commits, reach base through
     * first.getParent(), and attach reports to second.
     */
    private Store.Commit first;
    private Store.Commit second;
    private Store.PullRequest pullRequest;

    @Before
    public void seedAndLogIn()
    {
        Store.Project project = store().getProject(KEY) == null ? store().addProject(KEY, "Review", "") : store().getProject(KEY);
        repository = project.addRepository("Review " + System.nanoTime());
        Store.Commit base = repository.addCommit(null, "Alice", "Add the notes", Map.of("notes.txt", "one\ntwo\nthree\n"));
        // notes.txt changes from "one two three" to "one 2 three", so its unified diff reads one,
        // two (removed), 2 (added), three, and index 2 of the diff lines is the added "2".
        first = repository.addCommit(base.getId(), "Bob", "Change the notes", Map.of("notes.txt", "one\n2\nthree\n"));
        second = repository.addCommit(first.getId(), "Bob", "Add a readme", Map.of("README.md", "Read me\n"));
        repository.addBranch("master", base.getId());
        repository.addBranch("feature", second.getId());
        pullRequest = repository.addPullRequest("Better notes", "admin").setBranches("feature", "master");
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ProjectListPage.class);
    }

    @Test
    public void reviewsTheChangesOfAPullRequestAndThoseBetweenTwoOfItsCommits()
    {
        // The effective diff covers both commits on feature, so both README.md and notes.txt are
        // listed.
        PullRequestDiffPage diff = product.visit(PullRequestOverviewPage.class, KEY, repository.getSlug(),
                pullRequest.getId()).switchToEffectiveDiff().toggleOverview();
        assertEquals(List.of("README.md", "notes.txt"), names(diff.getFileTree()));
        diff.clickFileAndWaitUntilLoaded("notes.txt");
        assertEquals(List.of("one", "two", "2", "three"), texts(diff.getUnifiedFileContent().getDiffLines()));

        // An iterative diff from first to second shows only what second added: README.md with its
        // single line.
        PullRequestIterativeDiffPage iterative = product.visit(PullRequestIterativeDiffPage.class, KEY, repository.getSlug(),
                pullRequest.getId(), first.getId(), second.getId());
        assertEquals(List.of("README.md"), names(iterative.getFileTree()));
        assertEquals(List.of("Read me"), texts(iterative.getUnifiedFileContent().getDiffLines()));
        // The selector title starts with the from commit's id cut to its first 11 characters.
        assertTrue(iterative.getCommitSelectorTitle().startsWith("Changes between " + first.getId().substring(0, 11)));
        iterative.openCommitSelector();
        // Opening and then closing the commit selector checks only that both steps complete
        // without failing.
        iterative.closeCommitSelector();
    }

    @Test
    public void showsTheChangesBetweenTwoCommitsAtAFile()
    {
        // Starting from base, which is first's parent, makes the range cover both commits, the
        // same content as the effective diff; the trailing path opens notes.txt directly.
        PullRequestIterativeDiffPage diff = product.visit(PullRequestIterativeDiffPage.class, KEY, repository.getSlug(),
                pullRequest.getId(), first.getParent().getId(), second.getId(), "notes.txt");
        assertEquals(List.of("README.md", "notes.txt"), names(diff.getFileTree()));
        assertEquals(List.of("one", "two", "2", "three"), texts(diff.getUnifiedFileContent().getDiffLines()));
    }

    @Test
    public void listsTheCommitsOfThePullRequest()
    {
        product.visit(PullRequestOverviewPage.class, KEY, repository.getSlug(), pullRequest.getId()).switchToCommits();
        // Commits are listed newest first.
        assertEquals(List.of("Add a readme", "Change the notes"), product.getPageBinder()
                .bind(CommitList.class, By.className("commits-table"), TimeoutType.DEFAULT).getRows().stream()
                .map(CommitList.CommitListEntry::getMessage).collect(Collectors.toList()));
    }

    @Test
    public void readsTheSourceBranchOfAPullRequestFromAFork()
    {
        Store.Repository fork = store().getProject(KEY).addRepository("Fork " + System.nanoTime());
        fork.setOrigin(repository);
        // Adopting base into the fork lets the fork's commit use it as parent. Since base is
        // already on master, the pull request from the fork brings only "Fork it" and the single
        // file fork.txt.
        fork.adopt(first.getParent());
        fork.addBranch("forked", fork.addCommit(first.getParent().getId(), "Carol", "Fork it", Map.of("fork.txt", "mine\n")).getId());
        Store.PullRequest fromFork = repository.addPullRequest("From a fork", "admin").setBranches("forked", "master")
                .setFromRepository(fork);
        PullRequestCommitsPage commits = product.visit(PullRequestOverviewPage.class, KEY, repository.getSlug(),
                fromFork.getId()).switchToCommits();
        assertEquals(List.of("Fork it"), product.getPageBinder().bind(CommitList.class, By.className("commits-table"),
                TimeoutType.DEFAULT).getRows().stream().map(CommitList.CommitListEntry::getMessage).collect(Collectors.toList()));
        assertEquals(List.of("fork.txt"), names(commits.switchToEffectiveDiff().getFileTree()));
    }

    @Test
    public void commentsOnALineAndOnThePullRequestRepliesEditsAndDeletes()
    {
        PullRequestEffectiveDiffPage diff = visitDiff("notes.txt");
        // Index 2 is the added "2" line.
        Comment comment = diff.addComment(Comment.class, diff.getUnifiedFileContent().getDiffLines().get(2), "Why 2?");
        assertEquals("Why 2?", comment.getCommentText());
        assertEquals("admin", comment.getAuthor());

        Comment reply = comment.replyWith("Digits are shorter");
        assertEquals("Digits are shorter", reply.getCommentText());
        // Cancelling an edit leaves the text as it was, while a submitted edit returns the comment
        // with its new text.
        comment.edit().cancel();
        assertEquals("Why 2?", comment.getCommentText());
        assertEquals("Fine by me", comment.edit().setText("Fine by me").submit().getCommentText());
        reply.delete().confirmDelete();
        assertEquals(List.of(), comment.getReplies());
        // After the reply is deleted, the line still carries exactly one comment: the edited root.
        assertEquals(1, diff.getUnifiedFileContent().getDiffLines().get(2).getComments().size());

        PullRequestOverviewPage overview = product.visit(PullRequestOverviewPage.class, KEY, repository.getSlug(),
                pullRequest.getId());
        // The general comment form is found from the page root. The overview's activity then shows
        // both the general comment and the line comment.
        Comment general = product.getPageBinder().bind(DiffCommentForm.class, By.className("general-comment-form"),
                WebDriverLocators.root(), TimeoutType.DEFAULT).setText("Ship it").submit();
        assertEquals("Ship it", general.getCommentText());
        assertEquals("Ship it", product.getPageBinder().bind(FileCommentActivity.class,
                overview.elementFinder.find(By.className("comment-activity"))).getComment().getCommentText());
        assertEquals("Fine by me", product.getPageBinder().bind(DiffLineCommentActivity.class,
                overview.elementFinder.find(By.className("diff-comment-activity"))).getComment().getCommentText());
    }

    @Test
    public void returnsTheCommentJustPostedBeforeAnOlderOne()
    {
        pullRequest.addComment("Bob", "Weeping willow?", "notes.txt", 3, "TO", null);
        Comment comment = visitDiff("notes.txt").getUnifiedFileContent().openNewFileCommentForm()
                .setText("The file reads well").submit();
        assertEquals("The file reads well", comment.getCommentText());
    }

    @Test
    public void previewsACommentsText()
    {
        product.visit(PullRequestOverviewPage.class, KEY, repository.getSlug(), pullRequest.getId());
        DiffCommentForm form = product.getPageBinder().bind(DiffCommentForm.class, By.className("general-comment-form"),
                WebDriverLocators.root(), TimeoutType.DEFAULT);
        // With no text, the preview shows a placeholder; text with angle brackets comes back
        // escaped in the preview content.
        form.togglePreview();
        assertEquals("Nothing to preview.", form.getPreviewContent());
        form.togglePreview();
        form.setText("Looks <good>").togglePreview();
        assertTrue(form.isPreviewVisible());
        assertEquals("Looks &lt;good&gt;", form.getPreviewContent());
        form.togglePreview();
        assertFalse(form.isPreviewVisible());
    }

    @Test
    public void showsNoLinesForABinaryFile()
    {
        // Feature is moved to a new commit that adds a file holding a NUL byte. The diff treats it
        // as binary and shows no lines.
        repository.addBranch("feature", repository.addCommit(second.getId(), "Bob", "Add a logo", Map.of("logo.png", "\0PNG")).getId());
        PullRequestEffectiveDiffPage diff = visitDiff("logo.png");
        diff.clickFileAndWaitUntilLoaded("logo.png");

        assertEquals(List.of(), diff.getUnifiedFileContent().getDiffLines());
    }

    @Test
    public void likesACommentAndSeesWhoLikedIt()
    {
        // Null path and line positions make this a general comment, which appears in the
        // overview's activity.
        pullRequest.addComment("Bob", "Please review", null, null, null, null);
        PullRequestOverviewPage overview = product.visit(PullRequestOverviewPage.class, KEY, repository.getSlug(),
                pullRequest.getId());
        Comment comment = product.getPageBinder().bind(FileCommentActivity.class,
                overview.elementFinder.find(By.className("comment-activity"))).getComment();
        assertTrue(comment.hasLikeButton());

        comment.toggleLike();
        // Once the like is recorded, the like button is no longer offered; the count and the
        // liker's name are shown instead.
        Poller.waitUntilFalse(Conditions.forSupplier(comment::hasLikeButton));
        assertEquals("1 like", comment.getLikeInfo());
        assertEquals(List.of("admin"), comment.openLikeDialog().getUserNames());
    }

    @Test
    public void keepsADraftInTheSessionAndRefusesABlankComment()
    {
        PullRequestEffectiveDiffPage diff = visitDiff("notes.txt");
        // openNewComment types text without submitting. Visiting the page again restores that
        // draft in the same line's form.
        diff.openNewComment(diff.getUnifiedFileContent().getDiffLines().get(0), "Half a thought");
        diff = visitDiff("notes.txt");
        assertEquals("Half a thought", diff.getUnifiedFileContent().getDiffLines().get(0).openNewCommentForm().getText());

        // Index 3 is the line "three"; a text of only spaces must be refused.
        DiffCommentForm blank = diff.getUnifiedFileContent().getDiffLines().get(3).openNewCommentForm().setText("  ");
        // The first button under .buttons is clicked directly. The form stays open, hasErrors is
        // polled, and no comment reaches the Store.
        blank.find(By.cssSelector(".buttons > button")).click();
        Poller.waitUntilTrue(Conditions.forSupplier(blank::hasErrors));
        assertEquals(List.of(), pullRequest.getComments());
    }

    @Test
    public void suggestsAChangeAndCommitsIt()
    {
        PullRequestEffectiveDiffPage diff = visitDiff("notes.txt");
        Comment comment = diff.addComment(Comment.class, diff.getUnifiedFileContent().getDiffLines().get(2), "Spell it out");
        Comment.ReplyCommentForm form = comment.reply();
        // Adding a suggestion fills in a suggestion block that holds the commented line's text,
        // "2".
        form.clickAddSuggestion();
        assertEquals("```suggestion\n2\n```", form.getText());
        Comment reply = form.setText("```suggestion\ntwo\n```").submit();

        Suggestion suggestion = product.getPageBinder().bind(Suggestion.class, reply.find(By.className(Suggestion.SUGGESTION_CLASS)));
        assertTrue(suggestion.isApplyButtonEnabled());
        // Applying the suggestion opens a commit dialog. Committing it adds a commit to feature,
        // after which the suggestion shows as applied and cannot be applied again.
        EditFileCommitDialog dialog = suggestion.clickApplySuggestion();
        dialog.setCommitMessage("Spell out two");
        dialog.getCommitLink().click();
        Poller.waitUntilTrue(Conditions.forSupplier(suggestion::hasAppliedLozenge));
        assertFalse(suggestion.isApplyButtonEnabled());
        // getBranches maps branch names to commit ids, so this reads the new head of feature; the
        // suggestion turned "2" back into "two".
        Store.Commit head = repository.getCommit(repository.getBranches().get("feature"));
        assertEquals("Spell out two", head.getMessage());
        assertEquals("one\ntwo\nthree\n", head.getContent("notes.txt"));
    }

    @Test
    public void readsCodeInsightsAnnotationsAndReportsAndGoesToAnAnnotatedLine()
    {
        Store.Report lint = second.addReport("Lint", InsightResult.FAIL).setDetails("Two problems")
                .addAnnotation("notes.txt", 2, "Use words", AnnotationSeverity.HIGH)
                .addAnnotation("README.md", null, "Too short", AnnotationSeverity.LOW);
        lint.getData().put("Problems", "2");
        second.addReport("Tests", InsightResult.PASS);
        PullRequestEffectiveDiffPage diff = visitDiff("README.md");
        assertEquals(List.of("Too short"), diff.getAllAnnotations().stream().map(CodeInsightsDiffAnnotation::getMessage)
                .collect(Collectors.toList()));

        diff.openInsightsDialog();
        CodeInsightsOverviewDialog dialog = product.getPageBinder().bind(CodeInsightsOverviewDialog.class,
                By.id("annotations-info-dialog"), diff);
        assertEquals("Lint", dialog.getSelectedMenuItem().getTitle());
        assertEquals(InsightResult.FAIL, dialog.getSelectedMenuItem().getResult());
        // selectReport(1) picks the Tests report, and selectReport(0) returns to Lint before its
        // details are read.
        assertEquals(InsightResult.PASS, dialog.selectReport(1).getResult());
        dialog.selectReport(0);
        CodeInsightsOverviewReport report = dialog.getSelectedReport();
        assertEquals("Two problems", report.getDetails());
        assertEquals("2", report.getCustomData().get("Problems").getText());
        CodeInsightsOverviewAnnotation annotation = report.getAnnotations().get(0);
        assertEquals(Optional.of(2), annotation.getLineNumber());
        assertEquals(AnnotationSeverity.HIGH, annotation.getSeverity());

        CodeInsightsDiffAnnotation onLine = annotation.navigate().getAnnotationOnLine(2).get();
        assertEquals("Use words", onLine.getMessage());
        assertEquals(AnnotationSeverity.HIGH, onLine.getSeverity());
    }

    private PullRequestEffectiveDiffPage visitDiff(String path)
    {
        // Opens the effective diff of this test's pull request at the given file path.
        return product.visit(PullRequestEffectiveDiffPage.class, KEY, repository.getSlug(), pullRequest.getId(), path);
    }

    private static List<String> names(FileTree tree)
    {
        // File tree node names, in the order the page shows them.
        return tree.getNodes().stream().map(FileTree.Node::getName).collect(Collectors.toList());
    }

    private static List<String> texts(List<? extends FileContent.Line> lines)
    {
        // Source text of each diff line, in page order, with added and removed lines both
        // included.
        return lines.stream().map(FileContent.Line::getSourceText).collect(Collectors.toList());
    }
}
