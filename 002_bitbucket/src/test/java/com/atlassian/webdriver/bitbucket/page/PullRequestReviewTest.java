package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.FileContent;
import com.atlassian.webdriver.bitbucket.element.FileTree;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PullRequestReviewTest extends BrowserTestBase
{
    private static final String KEY = "REVIEW";

    private Store.Repository repository;
    private Store.Commit first;
    private Store.Commit second;
    private Store.PullRequest pullRequest;

    @Before
    public void seedAndLogIn()
    {
        Store.Project project = store().getProject(KEY) == null ? store().addProject(KEY, "Review", "") : store().getProject(KEY);
        repository = project.addRepository("Review " + System.nanoTime());
        Store.Commit base = repository.addCommit(null, "Alice", "Add the notes", Map.of("notes.txt", "one\ntwo\nthree\n"));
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
        PullRequestEffectiveDiffPage diff = product.visit(PullRequestEffectiveDiffPage.class, KEY, repository.getSlug(),
                pullRequest.getId());
        assertEquals(List.of("README.md", "notes.txt"), names(diff.getFileTree()));
        diff.clickFileAndWaitUntilLoaded("notes.txt");
        assertEquals(List.of("one", "two", "2", "three"), texts(diff.getUnifiedFileContent().getDiffLines()));

        PullRequestIterativeDiffPage iterative = product.visit(PullRequestIterativeDiffPage.class, KEY, repository.getSlug(),
                pullRequest.getId(), first.getId(), second.getId());
        assertEquals(List.of("README.md"), names(iterative.getFileTree()));
        assertEquals(List.of("Read me"), texts(iterative.getUnifiedFileContent().getDiffLines()));
        assertTrue(iterative.getCommitSelectorTitle().startsWith("Changes between " + first.getId().substring(0, 11)));
        iterative.openCommitSelector();
        iterative.closeCommitSelector();
    }

    private static List<String> names(FileTree tree)
    {
        return tree.getNodes().stream().map(FileTree.Node::getName).collect(Collectors.toList());
    }

    private static List<String> texts(List<? extends FileContent.Line> lines)
    {
        return lines.stream().map(FileContent.Line::getSourceText).collect(Collectors.toList());
    }
}
