package com.atlassian.webdriver.bitbucket.page;

/**
 * The overview tab of a pull request, with its description and activity:
 * {@code /projects/{key}/repos/{slug}/pull-requests/{id}/overview}.
 */
public class PullRequestOverviewPage extends PullRequestPage<PullRequestOverviewPage>
{
    public PullRequestOverviewPage(String projectKey, String slug, long pullRequestId)
    {
        super(projectKey, slug, pullRequestId);
    }

    @Override
    public String getUrl()
    {
        return super.getUrl() + "/overview";
    }
}
