/*
 * Exercises the repository file browser, file source and edit flow, readme, clone dialog,
 * shortcuts and sidebar navigation. Setup seeds REPO/Browsed with README.md, src/Main.java and
 * src/util/Strings.java, then logs in onto its root file browser. names reads file row names in
 * display order, and edit opens a source page's editor and binds its footer. The commit tests add
 * commits and branches to the Store before opening a source page.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.AuiForm;
import com.atlassian.webdriver.bitbucket.element.EditFileCommitDialog;
import com.atlassian.webdriver.bitbucket.element.EditFileFooter;
import com.atlassian.webdriver.bitbucket.element.FileTable;
import com.atlassian.webdriver.bitbucket.element.RepositoryShortcut;
import com.atlassian.webdriver.bitbucket.element.RepositoryShortcutEditDialog;
import com.atlassian.webdriver.bitbucket.page.readme.FileBrowserReadmePage;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RepositoryPagesTest extends BrowserTestBase
{
    private static final String KEY = "REPO";
    private static final String SLUG = "browsed";

    /**
     * Root file browser bound at login; tests navigate from it or visit other paths directly.
     */
    private FileBrowserPage root;

    @Before
    public void seedAndLogIn()
    {
        Store.Repository repository = store().addProject(KEY, "Repositories", "").addRepository("Browsed");
        // The three files give two folder levels, src and src/util, which the navigation tests
        // walk.
        repository.addFile("README.md", "# Browsed\nRead me first.");
        repository.addFile("src/Main.java", "class Main {}");
        repository.addFile("src/util/Strings.java", "class Strings {}");
        root = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(FileBrowserPage.class, KEY, SLUG);
    }

    @Test
    public void browsesAFolderGoesBackUpAndOpensFiles()
    {
        // Folders come before files at root: src, then README.md.
        assertEquals(List.of("src", "README.md"), names(root));

        FileBrowserPage src = root.clickFolder("src");
        // Inside a folder ".." leads, then subfolder util, then Main.java.
        assertEquals(List.of("..", "util", "Main.java"), names(src));

        FileBrowserPage back = src.clickParentDir();
        assertEquals(List.of("src", "README.md"), names(back));
        // Opening a file found under src leads to a URL ending in its full path,
        // /browse/src/Main.java.
        assertTrue(back.clickFolder("src").openFileSource("Main.java").getUrl().endsWith("/browse/src/Main.java"));
    }

    @Test
    public void goesUpFromAnyDepth()
    {
        FileBrowserPage util = product.visit(FileBrowserPage.class, KEY, SLUG, "src/util");
        // Going up from src/util lands in src, listed as "..", util, Main.java; going up from src
        // lands at root.
        assertEquals(List.of("..", "util", "Main.java"), names(util.clickParentDir()));
        assertEquals(List.of("src", "README.md"), names(product.visit(FileBrowserPage.class, KEY, SLUG, "src").clickParentDir()));
    }

    @Test
    public void findsAFileAndOpensIt()
    {
        // Searching for lowercase "strings" finds Strings.java, and the result rows show its full
        // path src/util/Strings.java.
        root.findFiles("strings");

        assertEquals(List.of("src/util/Strings.java"), names(root));
        assertTrue(root.openFileSource("Strings.java").getUrl().endsWith("/browse/src/util/Strings.java"));
    }

    @Test
    public void editsAFileAndCommitsItToANewBranchStartingAPullRequest()
    {
        Store.Repository repository = store().getProject(KEY).getRepository(SLUG);
        // addCommit with a null parent makes a root commit, and master is added pointing at its
        // id.
        repository.addBranch("master", repository.addCommit(null, "Ann", "Start", Map.of("README.md", "# Browsed\n")).getId());
        FileSourcePage source = root.openFileSource("README.md");
        EditFileFooter footer = edit(source);
        // Cancelling must bring back the source view; the wait checks the .source element is
        // visible again.
        footer.getCancelButton().click();
        Poller.waitUntilTrue(source.elementFinder.find(By.className("source")).timed().isVisible());

        footer = edit(source);
        // The editor textarea is cleared before typing, so the content becomes exactly "#
        // Edited\nAgain".
        source.elementFinder.find(By.cssSelector(".file-editor textarea")).clear().type("# Edited\nAgain");
        EditFileCommitDialog dialog = footer.clickCommit();
        dialog.setCommitMessage("Edit the readme");
        // With the branch name set to edited and the pull request box ticked, committing lands on
        // the pull request create page, which bind checks.
        dialog.getBranchNameTextbox().clear().type("edited");
        dialog.toggleCreatePrCheckbox(true);
        dialog.getCommitLink().click();
        product.getPageBinder().bind(PullRequestCreatePage.class, KEY, SLUG);
        // Branch edited points at the new commit with the typed README, while the file visited
        // without a revision still shows the text seeded by addFile.
        assertEquals("# Edited\nAgain", repository.getCommit(repository.getBranches().get("edited")).getContent("README.md"));
        assertEquals("# Browsed\nRead me first.", product.visit(FileSourcePage.class, KEY, SLUG, "README.md")
                .elementFinder.find(By.className("source")).getText());
    }

    @Test
    public void editsAFileOnTheBranchItIsViewedAt()
    {
        Store.Repository repository = store().getProject(KEY).getRepository(SLUG);
        // start is a root commit; main points at it, and feature points at a child commit that
        // changes README.md.
        String start = repository.addCommit(null, "Ann", "Start", Map.of("README.md", "# Browsed\n")).getId();
        repository.addBranch("main", start);
        repository.addBranch("feature", repository.addCommit(start, "Ann", "Feature", Map.of("README.md", "# Feature\n")).getId());
        // RevisionSpecifier with refs/heads/feature opens the file at that branch, so the source
        // shows "# Feature".
        FileSourcePage source = product.visit(FileSourcePage.class, KEY, SLUG, "README.md",
                new RevisionSpecifier("refs/heads/feature", null));
        assertEquals("# Feature", source.elementFinder.find(By.className("source")).getText());
        // The commit dialog proposes the viewed branch, feature, as the branch name.
        assertEquals("feature", edit(source).clickCommit().getBranchNameTextbox().getValue());
    }

    /**
     * Clicks the edit-file control and binds the footer found under .edit-file-footer; callers
     * then use its cancel and commit buttons.
     */
    private static EditFileFooter edit(FileSourcePage source)
    {
        source.elementFinder.find(By.className("edit-file")).click();
        return product.getPageBinder().bind(EditFileFooter.class, source.elementFinder.find(By.className("edit-file-footer")));
    }

    @Test
    public void readsTheReadme()
    {
        FileBrowserReadmePage page = product.visit(FileBrowserReadmePage.class, KEY, SLUG);

        assertEquals("# Browsed\nRead me first.", page.getReadme().getText());
    }

    @Test
    public void getsTheHttpCloneUrl()
    {
        Poller.waitUntilTrue(root.openCloneDialog().isOpen());

        // The HTTP clone URL is the base URL, /scm/, the lowercased key repo, then the slug with
        // .git.
        assertEquals(host.getBaseUrl() + "/scm/repo/browsed.git", root.getCloneRepo().getHttpCloneUrl());
    }

    @Test
    public void addsEditsAndDeletesAShortcut()
    {
        // submit names the page to return to; after a successful add the shortcut is the first
        // listed.
        root.openAddShortcutForm()
                .setFieldValue("url", "https://example.com/docs")
                .setFieldValue("label", "Docs")
                .submit(FileBrowserPage.class, KEY, SLUG);
        RepositoryShortcut shortcut = root.getShortcuts().get(0);
        assertEquals("Docs", shortcut.getLabel());
        assertEquals("https://example.com/docs", shortcut.getUrl());

        RepositoryShortcutEditDialog edit = shortcut.openEditDialog();
        edit.find(By.name("label")).clear().type("Wiki");
        edit.submit();
        // Editing keeps a single shortcut and replaces its label with Wiki.
        assertEquals(List.of("Wiki"), root.getShortcuts().stream().map(RepositoryShortcut::getLabel)
                .collect(Collectors.toList()));

        root.getShortcuts().get(0).openDeleteDialog().submit();
        assertTrue(root.getShortcuts().isEmpty());
    }

    @Test
    public void addShortcutFormRefusesAnEmptyUrl()
    {
        // Only a label is filled in; the url field is left empty.
        AuiForm form = root.openAddShortcutForm().setFieldValue("label", "Nowhere");
        form.submit(FileBrowserPage.class, KEY, SLUG);

        assertTrue(form.hasFieldError("url"));
        // The form reports exactly one required-field error on url, and no shortcut is added.
        assertEquals(List.of("This field is required."), form.getFieldErrors("url"));
        assertTrue(root.getShortcuts().isEmpty());
    }

    @Test
    public void movesAroundTheRepositoryFromItsSidebar()
    {
        FileBrowserPage src = product.visit(FileBrowserPage.class, KEY, SLUG, "src");
        assertEquals(KEY, src.getProjectKey());
        assertEquals(SLUG, src.getSlug());
        assertEquals("Repositories", src.getProjectName());
        assertEquals("Browsed", src.getRepositoryName());

        // Going to commits and then back to files from the src page returns to the root listing,
        // not to src.
        FileBrowserPage files = src.goToCommitsPage().goToFilesPage();
        assertEquals(List.of("src", "README.md"), names(files));
    }

    private static List<String> names(FileBrowserPage page)
    {
        return page.getFileRows().stream().map(FileTable.FileRow::getFileName).collect(Collectors.toList());
    }
}
