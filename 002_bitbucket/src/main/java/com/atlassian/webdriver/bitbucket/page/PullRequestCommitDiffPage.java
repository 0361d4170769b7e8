/*
 * Page object for the diff of one commit inside a pull request. It reuses the pull request diff
 * page and overrides only the diff path, the extra query and the rebind after toggling, so the
 * commit travels with every rebind.
 */
package com.atlassian.webdriver.bitbucket.page;

/**
 * The diff of one commit of a pull request:
 * {@code /projects/{key}/repos/{slug}/pull-requests/{id}/commits/{commit}}.
 */
public class PullRequestCommitDiffPage extends PullRequestDiffPage
{
    private final String commit;

    public PullRequestCommitDiffPage(String projectKey, String slug, long pullRequestId, String commit)
    {
        super(projectKey, slug, pullRequestId);
        this.commit = commit;
    }

    @Override
    public PullRequestDiffPage toggleOverview()
    {
        switchToOverview();
        pullRequestTabs.clickDiffTab();
        // Passing the stored commit on makes the rebound page build the same commit URL again.
        return pageBinder.bind(PullRequestCommitDiffPage.class, getProjectKey(), getSlug(), getPullRequestId(), commit);
    }

    @Override
    protected String getDiffUrl()
    {
        return "/commits/" + commit;
    }

    @Override
    protected String getExtraQueryParams()
    {
        return "";
    }
}
