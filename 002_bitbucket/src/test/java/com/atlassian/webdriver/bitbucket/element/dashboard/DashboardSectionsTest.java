package com.atlassian.webdriver.bitbucket.element.dashboard;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardPullRequestSection.PullRequestRow;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardRepositories.RepositoryRow;
import com.atlassian.webdriver.bitbucket.page.AboutPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The dashboard's sections, bound on the dashboard the way {@code DashboardPage} binds them.
 */
public class DashboardSectionsTest extends BrowserTestBase
{
    @BeforeClass
    public static void seed()
    {
        store().addUser("dash", "Dash Board", "dash@example.com", "dash");
        store().addUser("idle", "Idle User", "idle@example.com", "idle");
        Store.Repository repository = store().addProject("DASH", "Dashboard project", "").addRepository("Dash app");
        store().getProject("DASH").addRepository("Dash tools");
        repository.addPullRequest("First change", "dash");
        repository.addPullRequest("Second change", "dash");
        repository.addPullRequest("Review me", "admin").addReviewer("dash");
        repository.addPullRequest("Merged change", "dash").setState(Store.PullRequestState.MERGED);
        repository.addPullRequest("Not for dash", "admin");
    }

    @Test
    public void pullRequestSectionsListTheUsersPullRequests()
    {
        openDashboard("dash");

        assertEquals(List.of("Second change", "First change"), titles(section("created-pull-requests")));
        assertEquals(List.of("Review me"), titles(section("reviewing-pull-requests")));
        List<PullRequestRow> closed = section("closed-pull-requests").getPullRequests();
        assertEquals("Merged change", closed.get(0).getTitle());
        assertEquals(Optional.of("MERGED"), closed.get(0).getBadge());
        assertEquals(Optional.empty(), section("created-pull-requests").getPullRequests().get(0).getBadge());
    }

    @Test
    public void sectionsWithoutPullRequestsShowTheirEmptyState()
    {
        openDashboard("idle");
        DashboardPullRequestSection created = section("created-pull-requests");

        assertTrue(created.isEmpty());
        assertTrue(created.getEmptyState().isVisible());
        assertFalse(created.getFocusedPullRequest().isPresent());
    }

    @Test
    public void shortcutsMoveTheFocusThroughThePullRequests()
    {
        openDashboard("dash");
        DashboardPullRequestSection created = section("created-pull-requests");

        shortcut("j");
        shortcut("j");
        assertEquals("First change", created.getFocusedPullRequest().get().getTitle());
        shortcut("k");
        assertEquals("Second change", created.getFocusedPullRequest().get().getTitle());
    }

    @Test
    public void repositoriesAreListedAndSearched()
    {
        openDashboard("dash");
        DashboardRepositories repositories = product.getPageBinder().bind(DashboardRepositories.class,
                element("dashboard-repositories-section"));
        assertThat(names(repositories.getRepositories()), hasItems("Dash app", "Dash tools"));

        repositories.getSearchField().type("TOOLS");
        assertEquals("1 match", repositories.getMatches().getText().byDefaultTimeout());
        assertEquals(List.of("Dash tools"), names(repositories.getSearchResults().getRepositories()));
        assertThat(names(repositories.getRepositories()), not(hasItem("Dash app")));

        repositories.getSearchField().clear().type("nothing like it");
        assertEquals("No repositories match \"nothing like it\".",
                repositories.getSearchResults().getNoResultsMessage().getText().byDefaultTimeout());
    }

    private static void openDashboard(String user)
    {
        product.visit(BitbucketLoginPage.class).login(user, user, AboutPage.class);
        product.getTester().getDriver().get(host.getBaseUrl() + "/dashboard");
    }

    private static PageElement element(String className)
    {
        return product.getPageBinder().bind(WebDriverElement.class, By.className(className));
    }

    private static DashboardPullRequestSection section(String className)
    {
        return product.getPageBinder().bind(DashboardPullRequestSection.class, element(className));
    }

    private static void shortcut(String key)
    {
        product.getPageBinder().bind(WebDriverElement.class, By.tagName("body")).type(key);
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
