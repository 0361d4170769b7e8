/*
 * Browser tests for the audit-log and push-log pages at server, project and repository level.
 * Before each test a project with a time-derived key and name is added and the admin is logged in,
 * so each test writes to its own project. Events come either from real actions in the UI or from
 * store.audit calls, and the tests read summaries, categories and links back from the rows.
 * summaries collects the row summaries in page order.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repo;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.AboutPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.BranchCreationPage;
import com.atlassian.webdriver.bitbucket.page.CommitPage;
import com.atlassian.webdriver.bitbucket.page.ProjectEditSettingsPage;
import com.atlassian.webdriver.bitbucket.page.RepositoryEditSettingsPage;
import com.atlassian.webdriver.bitbucket.page.admin.repo.AuditPage.AuditRow;
import com.atlassian.webdriver.bitbucket.page.admin.repo.pushlog.PushLogPage;
import com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement.RepositoryListItem;
import com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement.RepositoryManagementPage;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static com.atlassian.webdriver.bitbucket.matchers.AuditRowMatchers.withAffectedObject;
import static com.atlassian.webdriver.bitbucket.matchers.AuditRowMatchers.withAuthor;
import static com.atlassian.webdriver.bitbucket.matchers.AuditRowMatchers.withSummary;
import static org.hamcrest.Matchers.allOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AuditPagesTest extends BrowserTestBase
{
    /**
     * Set anew before each test; every test adds its repositories and events under this project.
     */
    private Store.Project project;

    @Before
    public void logInAsAdmin()
    {
        // The key takes the last five digits of the nanosecond clock, e.g. 123456789 % 100000 =
        // 56789 gives "AUD56789"; the name carries the full value.
        project = store().addProject("AUD" + System.nanoTime() % 100000, "Audited " + System.nanoTime(), "");
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(AboutPage.class);
    }

    @Test
    public void actionsAppearInTheServersProjectsAndRepositorysLogAndLeadToTheirCommit()
    {
        Store.Repository branched = project.addRepository("branched");
        Store.Commit commit = branched.addCommit(null, "admin", "First", Map.of("a.txt", "a"));
        // The repository needs a branch with a commit before the UI can create another branch from
        // it.
        branched.addBranch("master", commit.getId());
        // Adding the project key to the name lets the search below find only this test's
        // repository.
        Store.Repository archived = project.addRepository("archived-" + project.getKey());
        product.visit(BranchCreationPage.class).setRepository(project.getName(), "branched").setBranchName("audited")
                .createBranch(project.getKey(), "branched");
        RepositoryManagementPage management = product.visit(RepositoryManagementPage.class);
        management.enterTextInSearchBox(archived.getName());
        // After the search the first matching row is taken, as any row is accepted.
        RepositoryListItem row = management.getRowMatching(org.hamcrest.Matchers.any(RepositoryListItem.class));
        row.openActionsMenu().clickArchive().clickConfirm();

        // Waits until the server-wide log holds both events before reading the narrower project
        // and repository logs.
        product.visit(GlobalAuditPage.class).waitForEventsAudited(
                allOf(withSummary("Branch created"), withAuthor("admin"), withAffectedObject(project.getKey())),
                allOf(withSummary("Repository archived"), withAffectedObject(archived.getSlug())));
        AuditProjectPage projectLog = product.visit(ProjectEditSettingsPage.class, project.getKey())
                .openAuditLog(project.getId());
        // The project log lists both events, newest first.
        assertEquals(List.of("Repository archived", "Branch created"), summaries(projectLog));
        AuditRepositoryPage repositoryLog = product.visit(RepositoryEditSettingsPage.class, project.getKey(), "branched")
                .openAuditLog(branched.getId());
        AuditRow created = repositoryLog.getLatestRowContaining("Branch created").now();
        // The archive event concerns the other repository, so this repository's log holds only the
        // branch creation.
        assertEquals(List.of("Branch created"), summaries(repositoryLog));

        // The new branch starts at the seeded commit, so its affected object leads to that
        // commit's page.
        CommitPage<?, ?> commitPage = created.getMoreAffectedObjects().get(0)
                .goToCommit(project.getKey(), "branched", commit.getId());
        assertEquals(commit.getId(), commitPage.getCommit());
    }

    @Test
    public void filtersAndSearchNarrowTheRows()
    {
        Store.Repository repository = project.addRepository("filtered");
        store().audit("admin", "Repositories", "Tag created", project, repository, null);
        store().audit("user", "Repositories", "Tag deleted", project, repository, null);
        // The third event has the Permissions category and no repository, unlike the two before
        // it.
        store().audit("user", "Permissions", "Tag deleted", project, null, null);
        AuditProjectPage page = product.visit(AuditProjectPage.class, project.getId(), project.getKey(), project.getName());

        page.getSummaryFilter().selectItems("Tag deleted");
        page.applyFilter();
        // Only the two "Tag deleted" events pass the summary filter.
        assertEquals(List.of("Tag deleted", "Tag deleted"), summaries(page));
        page.clickMoreButton();
        // The repository filter is revealed by the "more" button and drops the event without a
        // repository, leaving one Repositories row.
        page.getRepositoryFilter().selectItems("filtered");
        page.applyFilter();
        assertEquals(List.of("Repositories"), page.getAuditRows().now().stream().map(AuditRow::getCategory)
                .collect(Collectors.toList()));
        // The search applies on top of the filters, and the only Permissions row is already
        // filtered out, so no rows remain.
        page.enterTextInSearchBox("permissions").applyFilter();
        assertTrue(page.getAuditRows().now().isEmpty());
    }

    @Test
    public void aRowLeadsToItsUsersProfile()
    {
        store().addUser("auditee", "Audrey Auditee", "auditee@example.com", "auditee");
        store().audit("auditee", "Repositories", "Tag created", project, null, null);
        product.visit(AuditProjectPage.class, project.getId(), project.getKey(), project.getName())
                .getAuditRows().now().get(0).clickUser();
        // Clicking the row's user opens a page titled with the user's display name.
        assertEquals("Audrey Auditee", product.getTester().getDriver().getTitle());
    }

    @Test
    public void pushLogShowsTheRepositorysPushesOfAllBranchesOrOne()
    {
        Store.Repository repository = project.addRepository("pushed");
        // Forty repeated digits give fixed full-length commit hashes.
        String first = "1".repeat(40);
        String second = "2".repeat(40);
        repository.push("admin", "master", first, "push");
        repository.push("user", "master", second, "pull-request-merge");
        repository.push("user", "feature", first, "push");

        PushLogPage log = product.visit(RepositoryEditSettingsPage.class, project.getKey(), "pushed").openPushLog();
        List<PushLogPage.PushLogRow> rows = log.getPushLogRows().now();
        assertEquals(3, rows.size());
        // Rows are expected newest first: row 1 is the merge push that moved master from the first
        // hash to the second.
        assertEquals(List.of(first, second, "pull-request-merge", "user"), List.of(rows.get(1).getFromHash(),
                rows.get(1).getToHash(), rows.get(1).getTrigger(), rows.get(1).getUsername()));
        // Row 2 is the first push to master; with no earlier tip its from hash is all zeros.
        assertEquals("0".repeat(40), rows.get(2).getFromHash());

        log.getBranchSelectorDropdown().click();
        log.getBranchSelectorOptions().now().stream().filter(option -> option.getText().equals("feature"))
                .findFirst().orElseThrow().click();
        // Choosing "feature" leaves only that branch's single push.
        com.atlassian.pageobjects.elements.query.Poller.waitUntilEquals(1, log.getPushLogRowsSize());
    }

    private static List<String> summaries(AuditPage page)
    {
        return page.getAuditRows().now().stream().map(AuditRow::getSummary).collect(Collectors.toList());
    }
}
