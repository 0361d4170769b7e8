/*
 * Drives the repository and project hook settings pages in a browser and checks each change
 * against the Store returned by store(). Setup seeds project HKS with force-push enabled at
 * project level and a repository hooked, then logs in as system administrator straight onto that
 * repository's hooks page with dropdown rows. Each test acts through page objects, then reads the
 * Store to confirm what the UI saved, or reloads a page and takes a fresh row from getHook to read
 * the shown state.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.hooks.RepositoryHookDropdownRow;
import com.atlassian.webdriver.bitbucket.element.hooks.RepositoryHookProjectRow;
import com.atlassian.webdriver.bitbucket.element.hooks.RepositoryHookRow;
import com.atlassian.webdriver.bitbucket.element.hooks.RepositoryHookRow.HookState;
import com.atlassian.webdriver.bitbucket.element.hooks.RepositoryHookRow.RepositoryChangesState;
import com.atlassian.webdriver.bitbucket.page.admin.hooks.RepositoryHooksPage;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@SuppressWarnings("deprecation")
public class RepositoryHooksPageTest extends BrowserTestBase
{
    private Store.Project project;
    private Store.Repository repository;
    private RepositoryHooksPage<RepositoryHookDropdownRow> page;

    @Before
    public void seedAndLogIn()
    {
        project = store().addProject("HKS", "Hooked", "");
        // force-push is enabled on the project, not the repository, which is why the first test
        // expects INHERITED_ENABLED on the repository page.
        project.getEnabledHooks().add("force-push");
        repository = project.addRepository("hooked");
        // Login lands directly on the hooks page of HKS/hooked; the last argument picks the row
        // type that getHook returns.
        page = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(RepositoryHooksPage.class, "HKS", "hooked",
                RepositoryHookDropdownRow.class);
    }

    @Test
    public void disablesEnablesAndInheritsAHook()
    {
        RepositoryHookRow hook = page.getHook("force-push");
        assertEquals("Reject force push", hook.getName());
        assertEquals(HookState.INHERITED_ENABLED, hook.getState().now());

        // setState returns a row, and the returned row is the one used for the next step.
        hook = hook.setState(HookState.DISABLED);
        assertFalse(repository.isHookEnabled("force-push"));

        hook = hook.setState(HookState.ENABLED);
        assertTrue(repository.isHookEnabled("force-push"));

        // The return to the inherited state is checked with isHookInherited rather than
        // isHookEnabled.
        hook.setState(HookState.INHERITED_ENABLED);
        assertTrue(repository.isHookInherited("force-push"));
    }

    @Test
    public void configuresAHookOrCancels()
    {
        // Cancelling the edit dialog must store nothing, so the hook's settings entry stays null.
        RepositoryHookRow hook = page.getHook("commit-message").edit(dialog -> dialog.cancel());
        assertNull(repository.getHookSettings().get("commit-message"));

        hook.edit(dialog ->
        {
            // The Java literal "^[A-Z]+-\\d+" is the text ^[A-Z]+-\d+, and the same literal is
            // compared below, so the pattern must be stored exactly as typed.
            dialog.find(By.name("settings")).type("^[A-Z]+-\\d+");
            dialog.enable();
        });
        // A fresh getHook reads the state after the dialog closed; enabling from the dialog makes
        // the hook ENABLED, not inherited.
        assertEquals(HookState.ENABLED, page.getHook("commit-message").getState().now());
        assertEquals("^[A-Z]+-\\d+", repository.getHookSettings().get("commit-message"));
    }

    @Test
    public void restrictsAProjectHookForItsRepositoriesAndLiftsIt()
    {
        // Passing only the project key opens the project-level hooks page, whose rows offer the
        // restriction toggle.
        RepositoryHooksPage<RepositoryHookProjectRow> projectPage = product.visit(RepositoryHooksPage.class, "HKS",
                RepositoryHookProjectRow.class);
        projectPage.getHook("commit-message").setState(HookState.ENABLED);
        assertTrue(project.getEnabledHooks().contains("commit-message"));
        // Restricting the hook is read back as NOT_ALLOWED for repository changes.
        projectPage.getHook("commit-message").setRestrictionState(true);
        assertEquals(RepositoryChangesState.NOT_ALLOWED,
                projectPage.getHook("commit-message").getRepositoryChangesState().now());

        // The repository page is checked with both row types: the dropdown row reports
        // NOT_ALLOWED, and the project row type waits until its disabled check holds.
        page = product.visit(RepositoryHooksPage.class, "HKS", "hooked", RepositoryHookDropdownRow.class);
        assertEquals(RepositoryChangesState.NOT_ALLOWED, page.getHook("commit-message").getRepositoryChangesState().now());
        RepositoryHooksPage<RepositoryHookProjectRow> repositoryPage = product.visit(RepositoryHooksPage.class, "HKS",
                "hooked", RepositoryHookProjectRow.class);
        Poller.waitUntilTrue(repositoryPage.getHook("commit-message").verifyRepositoryChangesDisabled());

        projectPage = product.visit(RepositoryHooksPage.class, "HKS", RepositoryHookProjectRow.class);
        // waitUntilEquals polls the state returned after lifting the restriction instead of
        // asserting it once.
        Poller.waitUntilEquals(RepositoryChangesState.ALLOWED,
                projectPage.getHook("commit-message").setRestrictionState(false).getRepositoryChangesState());
        page = product.visit(RepositoryHooksPage.class, "HKS", "hooked", RepositoryHookDropdownRow.class);
        assertEquals(RepositoryChangesState.ALLOWED, page.getHook("commit-message").getRepositoryChangesState().now());
        // Once changes are allowed again, the repository disables the hook itself, and the Store
        // records it as not enabled.
        page.getHook("commit-message").setState(HookState.DISABLED);
        assertFalse(repository.isHookEnabled("commit-message"));
    }
}
