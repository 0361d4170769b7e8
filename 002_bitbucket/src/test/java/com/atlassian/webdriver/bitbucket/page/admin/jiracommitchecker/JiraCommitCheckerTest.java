/*
 * Browser tests for the commit-checker admin pages at project and repository level. Before each
 * test, two projects, a repository and a user are seeded, and the login lands on project JCC's
 * page, held in a field. One test saves the settings and then checks them both on a freshly
 * visited page and in the store. The other checks that a repository shows its project's hook state
 * until it saves its own, and that saving at repository level leaves the project's settings
 * unchanged.
 */
package com.atlassian.webdriver.bitbucket.page.admin.jiracommitchecker;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.admin.jiracommitchecker.AbstractJiraCommitCheckerAdminPage.HookState;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JiraCommitCheckerTest extends BrowserTestBase
{
    private ProjectJiraCommitCheckerAdminPage page;

    @Before
    public void seedAndLogIn()
    {
        store().addProject("JCC", "Checked", "");
        store().addProject("JCR", "Checked repository", "").addRepository("checked");
        // This user is only added here to the exempt-pushers list by the first test.
        store().addUser("pusher", "Exempt Pusher", "pusher@example.com", "pusher");
        page = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ProjectJiraCommitCheckerAdminPage.class, "JCC");
    }

    @Test
    public void savesAProjectsSettingsAndReadsThemBack()
    {
        page.selectHookState(HookState.JIRA_VALIDATION);
        page.setIgnoreMergeCommits(true);
        page.getExemptPushers().addUser("pusher");
        page.save();

        // A fresh visit discards the form's local state, so the asserts see only what the save
        // stored.
        page = product.visit(ProjectJiraCommitCheckerAdminPage.class, "JCC");
        assertEquals(HookState.JIRA_VALIDATION, page.getHookState());
        assertTrue(page.isIgnoreMergeCommitsSelected());
        // Exempt pushers are read from the store under the project-scoped key; the empty default
        // makes a missing setting fail the comparison.
        assertEquals("pusher", store().getSetting("checker.JCC.exemptPushers", ""));
    }

    @Test
    public void aRepositoryTakesTheProjectsSettingsUntilItSavesItsOwn()
    {
        ProjectJiraCommitCheckerAdminPage project = product.visit(ProjectJiraCommitCheckerAdminPage.class, "JCR");
        project.selectHookState(HookState.JIRA_VALIDATION);
        project.save();

        RepositoryJiraCommitCheckerAdminPage repository = product.visit(RepositoryJiraCommitCheckerAdminPage.class,
                "JCR", "checked");
        // The repository has saved nothing yet, so it shows the hook state just saved on project
        // JCR.
        assertEquals(HookState.JIRA_VALIDATION, repository.getHookState());
        repository.selectHookState(HookState.REGEX_MATCHING);
        repository.save();

        assertEquals(HookState.REGEX_MATCHING, product.visit(RepositoryJiraCommitCheckerAdminPage.class, "JCR",
                "checked").getHookState());
        project = product.visit(ProjectJiraCommitCheckerAdminPage.class, "JCR");
        // The project still holds its own value and its merge-commit option, never set in this
        // test, stays off.
        assertEquals(HookState.JIRA_VALIDATION, project.getHookState());
        assertFalse(project.isIgnoreMergeCommitsSelected());
    }
}
