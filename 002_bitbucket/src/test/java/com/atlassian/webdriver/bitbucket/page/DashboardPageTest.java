/*
 * Checks the dashboard as seen by different users against data the store gets once for the whole
 * class. Class setup adds three users and a project with three repositories. It also adds pull
 * requests that dash wrote or reviews, and a push by pusher to a feature branch whose commit has a
 * failed build. Every test sees the same seeded data. Each test logs in through openDashboard as
 * the named user, whose password equals the username, then reads the sections through the
 * dashboard page objects.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.bitbucket.test.BuildStatusTestHelper.State;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardPullRequestSection;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardPullRequestSection.PullRequestRow;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardPullRequestSuggestions;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardPullRequestSuggestions.PullRequestSuggestionRow;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardRepositories;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardRepositories.RepositoryRow;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Store;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DashboardPageTest extends BrowserTestBase
{
    /**
     * Repository that receives the push; kept so the suggestion test can pass its slug when
     * creating the pull request.
     */
    private static Store.Repository pushedTo;

    @BeforeClass
    public static void seed()
    {
        store().addUser("dash", "Dash Board", "dash@example.com", "dash");
        store().addUser("idle", "Idle User", "idle@example.com", "idle");
        store().addUser("pusher", "Push Er", "pusher@example.com", "pusher");
        Store.Repository repository = store().addProject("DASH", "Dashboard project", "").addRepository("Dash app");
        store().getProject("DASH").addRepository("Dash tools");
        // dash writes two open pull requests in this order and one merged one; the created section
        // lists the open ones newest first, so Second change comes before First change.
        repository.addPullRequest("First change", "dash");
        repository.addPullRequest("Second change", "dash");
        // Written by admin with dash as reviewer, this is the only entry in dash's reviewing
        // section; the last pull request involves dash in no way and must appear in none of dash's
        // sections.
        repository.addPullRequest("Review me", "admin").addReviewer("dash");
        repository.addPullRequest("Merged change", "dash").setState(Store.PullRequestState.MERGED);
        repository.addPullRequest("Not for dash", "admin");
        pushedTo = store().getProject("DASH").addRepository("Dash pushes");
        // master is added so the suggested pull request has a target branch to pick.
        pushedTo.addBranch("master", "c0ffee1");
        Store.Commit pushed = pushedTo.addCommit(null, "pusher", "Push", Map.of("pushed.txt", "pushed"));
        pushed.getBuildStatuses().put("ci", State.FAILED);
        // The push by pusher to feature/push is what the dashboard offers as that user's pull
        // request suggestion, together with the commit's failed build.
        pushedTo.push("pusher", "feature/push", pushed.getId(), "push");
    }

    @Test
    public void sectionsListTheUsersPullRequests()
    {
        DashboardPage dashboard = openDashboard("dash");

        assertEquals(List.of("Second change", "First change"), titles(dashboard.getCreatedPullRequestsSection()));
        assertEquals(List.of("Review me"), titles(dashboard.getReviewingPullRequestsSection()));
        List<PullRequestRow> closed = dashboard.getClosedPullRequestsSection().getPullRequests();
        assertEquals("Merged change", closed.get(0).getTitle());
        // Only the closed entry carries a badge; the open entry gives an empty Optional.
        assertEquals(Optional.of("MERGED"), closed.get(0).getBadge());
        assertEquals(Optional.empty(), dashboard.getCreatedPullRequestsSection().getPullRequests().get(0).getBadge());
    }

    @Test
    public void showsTheJiraIssuesWhileAJiraLinkExists()
    {
        // With no Jira application link the section is absent; the link is added here and removed
        // in finally, so later tests again see none.
        assertFalse(openDashboard("dash").hasJiraIssuesSection());
        Store.Applink jira = store().addApplink("Dash Jira", "jira", "http://jira.example.com");
        try
        {
            // Visiting again without a new login picks up the link; getting the section must
            // succeed, but its content is not checked.
            DashboardPage dashboard = product.visit(DashboardPage.class);
            assertTrue(dashboard.hasJiraIssuesSection());
            dashboard.getJiraIssuesSection();
        }
        finally
        {
            store().removeApplink(jira.getId());
        }
    }

    @Test
    public void sectionsWithNothingToShowAreEmpty()
    {
        // idle writes, reviews and pushes nothing, so the created section shows its empty state
        // with no focused row, and no suggestions appear.
        DashboardPage dashboard = openDashboard("idle");
        DashboardPullRequestSection created = dashboard.getCreatedPullRequestsSection();

        assertTrue(created.isEmpty());
        assertTrue(created.getEmptyState().isVisible());
        assertFalse(created.getFocusedPullRequest().isPresent());
        assertFalse(dashboard.getPullRequestSuggestions().isVisible().now());
    }

    @Test
    public void shortcutsMoveTheFocusThroughThePullRequests()
    {
        DashboardPage dashboard = openDashboard("dash");
        DashboardPullRequestSection created = dashboard.getCreatedPullRequestsSection();

        // Nothing is focused at first: the first shortcut focuses the top row, Second change, the
        // second shortcut moves to First change, and going back returns to Second change.
        dashboard.focusNextPullRequest();
        dashboard.focusNextPullRequest();
        assertEquals("First change", created.getFocusedPullRequest().get().getTitle());
        dashboard.focusPreviousPullRequest();
        assertEquals("Second change", created.getFocusedPullRequest().get().getTitle());
    }

    @Test
    public void repositoriesAreListedAndSearched()
    {
        DashboardRepositories repositories = openDashboard("dash").getRepositories();
        // hasItems allows other repositories, such as Dash pushes, to be listed as well.
        assertThat(names(repositories.getRepositories()), hasItems("Dash app", "Dash tools"));

        // The search ignores case: TOOLS matches only Dash tools, and the match text is read
        // within the default timeout.
        repositories.getSearchField().type("TOOLS");
        assertEquals("1 match", repositories.getMatches().getText().byDefaultTimeout());
        assertEquals(List.of("Dash tools"), names(repositories.getSearchResults().getRepositories()));
        // While a search is active the main list is filtered too, so Dash app drops out.
        assertThat(names(repositories.getRepositories()), not(hasItem("Dash app")));

        // clear empties the field first, so the query is only the new text; with no match the
        // results show a message that quotes it.
        repositories.getSearchField().clear().type("nothing like it");
        assertEquals("No repositories match \"nothing like it\".",
                repositories.getSearchResults().getNoResultsMessage().getText().byDefaultTimeout());
    }

    @Test
    public void aRecentPushSuggestsAPullRequestFromItsBranch()
    {
        DashboardPullRequestSuggestions suggestions = openDashboard("pusher").getPullRequestSuggestions();
        assertTrue(suggestions.isVisible().now());
        PullRequestSuggestionRow row = suggestions.getSuggestedPullRequests().get(0);
        assertEquals("feature/push", row.getPushedToBranch());
        assertEquals(State.FAILED, row.getBuildStatus().getState());

        // Creating from the suggestion needs the project key and slug; the source branch comes
        // from the push and master is picked as the target.
        PullRequestCreatePage create = row.clickCreatePullRequest("DASH", pushedTo.getSlug());
        create.getTargetBranchSelector().open().selectItemByExactName("master");
        create.getDetails().setTitle("Push it");
        PullRequestOverviewPage overview = create.clickSubmit();
        assertEquals("feature/push", overview.getSourceBranch());
        assertEquals("master", overview.getTargetBranch());
    }

    private static DashboardPage openDashboard(String user)
    {
        // Logs in with the username as password and lands on the about page before the dashboard
        // is visited.
        product.visit(BitbucketLoginPage.class).login(user, user, AboutPage.class);
        return product.visit(DashboardPage.class);
    }

    private static List<String> titles(DashboardPullRequestSection section)
    {
        return section.getPullRequests().stream().map(PullRequestRow::getTitle).collect(Collectors.toList());
    }

    private static List<String> names(List<RepositoryRow> rows)
    {
        return rows.stream().map(RepositoryRow::getRepositoryName).collect(Collectors.toList());
    }
}
