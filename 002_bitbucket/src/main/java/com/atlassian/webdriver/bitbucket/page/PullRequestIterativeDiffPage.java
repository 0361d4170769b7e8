/*
 * Iterative diff page showing a pull request's changes between two commits. The until hash goes
 * into the URL path and the since hash into the extra query parameters. Both hashes survive a trip
 * to the overview tab and back.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.util.UrlUtils;

public class PullRequestIterativeDiffPage extends PullRequestDiffPage {

    private final String sinceHash;
    private final String untillHash;

    public PullRequestIterativeDiffPage(String projectKey,
                                        String slug,
                                        long pullRequestId,
                                        String sinceHash,
                                        String untilHash) {
        this(projectKey, slug, pullRequestId, sinceHash, untilHash, null);
    }

    public PullRequestIterativeDiffPage(String projectKey, String slug, long pullRequestId, String sinceHash, String untilHash, String path) {
        super(projectKey, slug, pullRequestId, path);
        this.sinceHash = sinceHash;
        this.untillHash = untilHash;
    }

    public PullRequestIterativeDiffPage(String projectKey, String slug, long pullRequestId, String sinceHash, String untilHash, long commentId, String action) {
        // The comment target goes into queryParams while the since hash comes from
        // getExtraQueryParams, so getUrl joins both with "&".
        super(projectKey, slug, pullRequestId, commentId, action);
        this.sinceHash = sinceHash;
        this.untillHash = untilHash;
    }

    public String getSinceHash() {
        return sinceHash;
    }

    public String getUntillHash() {
        return untillHash;
    }

    @Override
    public PullRequestDiffPage toggleOverview() {
        switchToOverview();
        pullRequestTabs.clickDiffTab();
        // Unlike the path and comment target, both hashes are passed on, so the rebound page
        // addresses the same commit range.
        return pageBinder.bind(PullRequestIterativeDiffPage.class, getProjectKey(), getSlug(), getPullRequestId(), sinceHash, untillHash);
    }

    @Override
    protected String getDiffUrl() {
        // Example: an until hash abc123 yields "/commits/abc123" after the pull request URL.
        return "/commits/" + untillHash;
    }

    @Override
    protected String getExtraQueryParams() {
        // Non-blank whenever the since hash produces parameters, so it is appended after any
        // comment or line target.
        return UrlUtils.buildQueryParams("since", sinceHash);
    }
}
