/*
 * Browser tests drive the default-tasks admin pages for a project and for a repository, with every
 * test logging in as system admin straight onto the page under test. Each test first seeds the
 * store with a project, repositories and branches so the ref selectors have something to offer.
 * addEditAndDelete holds the shared add, edit and delete flow, so the two page kinds differ only
 * in the page opened and the source branch expected. After each change, dismiss waits for that
 * change's flag and closes it before the next step reads the task list.
 */
package com.atlassian.webdriver.bitbucket.page.admin.defaulttasks;

import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.WebDriverPageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.AbstractDefaultTasksPage.DefaultTaskFlag;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.dialog.AbstractDefaultTaskForm;
import com.atlassian.webdriver.bitbucket.page.admin.defaulttasks.taskrow.AbstractDefaultTaskRow;

import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.hamcrest.Matchers.notNullValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DefaultTasksTest extends BrowserTestBase
{
    @Test
    public void addsEditsAndDeletesAProjectsDefaultTask()
    {
        Store.Project project = store().addProject("TASKP", "Tasks", "");
        seed(project, "Web", "main");
        seed(project, "Api", "feature/login");
        // Typing "login" in the source selector is expected to pick the seeded "feature/login"
        // branch, so the row must show the full branch name rather than the typed text.
        addEditAndDelete(product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(ProjectDefaultTasksPage.class, project.getKey()), "login", "feature/login");
    }

    @Test
    public void addsEditsAndDeletesARepositorysDefaultTask()
    {
        Store.Repository repository = seed(store().addProject("TASKR", "Tasks", ""), "Service", "develop");
        // Here the typed text and the branch name are the same, "develop", so the row must show
        // exactly what was typed.
        addEditAndDelete(product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(RepositoryDefaultTasksPage.class, "TASKR", repository.getSlug()), "develop", "develop");
    }

    @Test
    public void refusesATaskWithoutADescription()
    {
        Store.Repository repository = seed(store().addProject("TASKE", "Tasks", ""), "Empty", "main");
        AbstractDefaultTaskForm form = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(RepositoryDefaultTasksPage.class, "TASKE", repository.getSlug()).addDefaultTask();
        form.getSourceRefSelector().selectAllBranches();
        form.getTargetRefSelector().selectBranch("main");
        // The description holds only spaces, so the form must treat it as empty and refuse it.
        form.taskDescription("  ").submit();
        // A plain element finder is bound because the error is looked up by CSS selector rather
        // than through the form object.
        PageElementFinder finder = product.getPageBinder().bind(WebDriverPageElementFinder.class);
        Poller.waitUntilTrue(finder.find(By.cssSelector(".default-tasks-form .error")).timed()
                .hasText("Enter a description."));
        // Checking the store as well proves the refused form saved nothing on the server side.
        assertTrue(repository.getDefaultTasks().isEmpty());
    }

    /**
     * Creates a repository holding one commit with a single file and points the given branch at
     * that commit, so the branch exists for the selectors to find.
     */
    private static Store.Repository seed(Store.Project project, String name, String branch)
    {
        Store.Repository repository = project.addRepository(name);
        Store.Commit commit = repository.addCommit(null, "Alice", "Start", Map.of("a.txt", "a\n"));
        repository.addBranch(branch, commit.getId());
        return repository;
    }

    private static void addEditAndDelete(AbstractDefaultTasksPage page, String typed, String branch)
    {
        AbstractDefaultTaskForm form = page.addDefaultTask();
        form.getSourceRefSelector().selectBranch(typed);
        form.getTargetRefSelector().selectBranchingModel("Release");
        form.taskDescription("Update the changelog").submit();
        // Passing a method reference lets dismiss fetch the flag anew on each check instead of
        // holding one bound element.
        dismiss(page::addFlag);
        // Waits until a row mentioning the new description exists, since the list updates only
        // after the dialog submits.
        AbstractDefaultTaskRow row = Poller.waitUntil(page.getLatestRowContaining("changelog"),
                notNullValue());
        assertEquals(branch, row.getSourceBranch());
        assertEquals("Release", row.getTargetBranch());

        form = row.edit();
        // Editing must reopen the same default-tasks form, now filled with the saved task.
        assertTrue(form.find(By.className("default-tasks-form")).isPresent());
        form.getTargetRefSelector().selectAllBranches();
        form.taskDescription("Update the release notes").submit();
        dismiss(page::updateFlag);
        row = Poller.waitUntil(page.getLatestRowContaining("release notes"), notNullValue());
        assertEquals(branch, row.getSourceBranch());
        assertEquals("All branches", row.getTargetBranch());
        // Exactly one row proves that the edit replaced the task rather than adding a second one.
        assertEquals(1, page.getDefaultTaskList().now().size());

        row.delete().submit();
        dismiss(page::deleteFlag);
        // An empty list right after the delete flag closes shows the removal reached the page.
        assertTrue(page.getDefaultTaskList().now().isEmpty());
    }

    /**
     * Waits for the flag the change shows, then closes it.
     */
    private static void dismiss(Supplier<DefaultTaskFlag> flag)
    {
        // The supplier is called again on every poll, so the check always reads the current flag.
        Poller.waitUntilTrue(Conditions.forSupplier(() -> flag.get().isVisible()));
        flag.get().close();
        // Confirms the close took effect before the caller moves on to the next change.
        assertFalse(flag.get().isVisible());
    }
}
