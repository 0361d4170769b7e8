package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * The commits tab of a pull request: {@code /projects/{key}/repos/{slug}/pull-requests/{id}/commits}.
 */
public class PullRequestCommitsPage extends PullRequestPage<PullRequestCommitsPage>
{
    public PullRequestCommitsPage(String projectKey, String slug, long pullRequestId)
    {
        super(projectKey, slug, pullRequestId);
    }

    @Override
    public String getUrl()
    {
        return super.getUrl() + "/commits";
    }

    /**
     * Waits until the table of the pull request's commits, {@code .commits-table}, is shown.
     */
    public void waitUntilCommitsTableLoaded()
    {
        Poller.waitUntilTrue(elementFinder.find(By.className("commits-table"), TimeoutType.PAGE_LOAD).timed().isVisible());
    }
}
