/*
 * Page object for the dashboard at the relative URL "/dashboard". Annotated fields locate each
 * dashboard section by CSS class, and the getters wrap those elements in typed section objects
 * through pageBinder. Keyboard helpers send single-key shortcuts to move focus between pull
 * requests. Only the Jira issues getter waits for its section before binding; the others bind at
 * once, so callers of those must cope with a section that has not rendered yet.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardJiraIssuesSection;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardPullRequestSection;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardPullRequestSuggestions;
import com.atlassian.webdriver.bitbucket.element.dashboard.DashboardRepositories;

/**
 * Represents the dashboard page.
 */
public class DashboardPage extends BitbucketPage
{
    public static final String URL = "/dashboard";

    /**
     * The three pull request lists share one section type, DashboardPullRequestSection, and differ
     * only in the class name located here.
     */
    @ElementBy(className = "created-pull-requests")
    private PageElement createdPullRequests;

    @ElementBy(className = "reviewing-pull-requests")
    private PageElement reviewingPullRequests;

    @ElementBy(className = "closed-pull-requests")
    private PageElement closedPullRequests;

    @ElementBy(className = "dashboard-jira-issues")
    private PageElement jiraIssues;

    @ElementBy(className = "dashboard-suggestions-list")
    private PageElement pullRequestSuggestions;

    @ElementBy(className = "dashboard-repositories-section")
    private PageElement repositories;

    @Override
    public String getUrl()
    {
        return URL;
    }

    /**
     * Sends the "j" shortcut; focusPreviousPullRequest below uses "k" the same way.
     */
    public void focusNextPullRequest()
    {
        useShortcut("j");
    }

    public void focusPreviousPullRequest()
    {
        useShortcut("k");
    }

    public DashboardPullRequestSection getClosedPullRequestsSection()
    {
        return pageBinder.bind(DashboardPullRequestSection.class, closedPullRequests);
    }

    public DashboardPullRequestSection getCreatedPullRequestsSection()
    {
        return pageBinder.bind(DashboardPullRequestSection.class, createdPullRequests);
    }

    public DashboardJiraIssuesSection getJiraIssuesSection()
    {
        // Blocks with the default timeout until the issues section exists, so binding never wraps
        // an element that is still loading; the wait fails if the section never appears.
        Poller.waitUntilTrue(jiraIssues.timed().isPresent());

        return pageBinder.bind(DashboardJiraIssuesSection.class, jiraIssues);
    }

    public DashboardPullRequestSuggestions getPullRequestSuggestions()
    {
        return pageBinder.bind(DashboardPullRequestSuggestions.class, pullRequestSuggestions);
    }

    public DashboardRepositories getRepositories() {
        return pageBinder.bind(DashboardRepositories.class, repositories);
    }

    public DashboardPullRequestSection getReviewingPullRequestsSection()
    {
        return pageBinder.bind(DashboardPullRequestSection.class, reviewingPullRequests);
    }

    /**
     * Lets callers ask whether the section exists without the failing wait in
     * getJiraIssuesSection, checking presence through the element set to the AJAX_ACTION timeout
     * type.
     */
    public boolean hasJiraIssuesSection() {
        return jiraIssues.withTimeout(TimeoutType.AJAX_ACTION).isPresent();
    }
}
