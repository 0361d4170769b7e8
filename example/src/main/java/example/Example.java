/*
 * Starts the host server for BitbucketTestedProduct, then seeds one project with a repository, a
 * pull request and a push to feature/example. It then opens a browser, logs in as the system
 * admin, and prints what the about page and dashboard page objects read. Seeding happens before
 * the browser starts, so the dashboard has data to show. The finally block quits the browser and
 * ends the JVM whether the reads succeed or throw.
 */
package example;

import com.atlassian.bitbucket.test.DefaultFuncTestData;
import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.pageobjects.page.HomePage;
import com.atlassian.webdriver.bitbucket.BitbucketTestedProduct;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardPullRequestSection;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardPullRequestSection.PullRequestRow;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardPullRequestSuggestions.PullRequestSuggestionRow;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardRepositories.RepositoryRow;
import com.atlassian.webdriver.bitbucket.page.AboutPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.DashboardPage;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.HostServer;
import standin.Store;

/**
 * Starts the host stand-in and a browser, logs in as a seeded user and prints what the page
 * objects read.
 */
public class Example
{
    public static void main(String[] args)
    {
        HostServer host = HostServer.start(BitbucketTestedProduct.class);
        // The default admin is the author of both the pull request and the commit, which puts them
        // on the dashboard of the user who logs in.
        String admin = DefaultFuncTestData.getAdminUser();
        Store.Repository repository = host.getStore().addProject("EX", "Example", "").addRepository("Example app");
        repository.addPullRequest("Add the example", admin);
        // The new commit's id is pushed to feature/example, which gives the dashboard's
        // recent-push suggestions an entry to print.
        repository.push(admin, "feature/example", repository.addCommit(null, admin, "Add the example",
                Map.of("README.md", "An example")).getId(), "push");
        BitbucketTestedProduct product = TestedProductFactory.create(BitbucketTestedProduct.class);
        try
        {
            System.out.println("Host stand-in at " + host.getBaseUrl());
            product.visit(BitbucketLoginPage.class).loginAsSysAdmin(HomePage.class);
            System.out.println("Logged in as: " + product.getCurrentUserName());

            AboutPage about = product.visit(AboutPage.class);
            System.out.println("Copyright notice shown: " + about.hasCopyrightNotice());
            System.out.println("Libraries: " + about.getLibraries());

            DashboardPage dashboard = product.visit(DashboardPage.class);
            System.out.println("Dashboard, created: " + titles(dashboard.getCreatedPullRequestsSection()));
            System.out.println("Dashboard, reviewing: " + titles(dashboard.getReviewingPullRequestsSection()));
            System.out.println("Dashboard, closed: " + titles(dashboard.getClosedPullRequestsSection()));
            System.out.println("Dashboard, recent pushes: " + dashboard.getPullRequestSuggestions()
                    .getSuggestedPullRequests().stream().map(PullRequestSuggestionRow::getPushedToBranch)
                    .collect(Collectors.toList()));
            System.out.println("Dashboard, repositories: " + dashboard.getRepositories().getRepositories().stream()
                    .map(RepositoryRow::getRepositoryName).collect(Collectors.toList()));
            System.out.println("Dashboard, Jira issues shown: " + dashboard.hasJiraIssuesSection());
        }
        finally
        {
            // The browser is quit even when a page read throws. System.exit then ends the process
            // even if non-daemon threads are still running.
            product.getTester().getDriver().quit();
            System.exit(0);
        }
    }

    /**
     * Collects the title of each row, in the order the section lists them.
     */
    private static List<String> titles(DashboardPullRequestSection section)
    {
        return section.getPullRequests().stream().map(PullRequestRow::getTitle).collect(Collectors.toList());
    }
}
