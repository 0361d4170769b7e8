/*
 * Effective-diff variant of the pull request diff page, whose URL gets the "/diff" segment and no
 * extra query; each constructor forwards to the matching base constructor.
 */
package com.atlassian.webdriver.bitbucket.page;

public class PullRequestEffectiveDiffPage extends PullRequestDiffPage {

    public PullRequestEffectiveDiffPage(String projectKey, String slug, long pullRequestId) {
        this(projectKey, slug, pullRequestId, null);
    }

    public PullRequestEffectiveDiffPage(String projectKey, String slug, long pullRequestId, String path) {
        super(projectKey, slug, pullRequestId, path);
    }

    public PullRequestEffectiveDiffPage(String projectKey, String slug, long pullRequestId, long commentId, String action) {
        super(projectKey, slug, pullRequestId, commentId, action);
    }

    /**
     * See {@link PullRequestDiffPage#PullRequestDiffPage(String, String, long, String, Integer)}
     */
    public PullRequestEffectiveDiffPage(String projectKey,
                                        String slug,
                                        long pullRequestId,
                                        String path,
                                        Integer annotationLineNumber) {
        super(projectKey, slug, pullRequestId, path, annotationLineNumber);
    }

    @Override
    protected String getDiffUrl() {
        return "/diff";
    }

    @Override
    protected String getExtraQueryParams() {
        // Empty, so getUrl's blank filter drops it and only queryParams can form the query string.
        return "";
    }

    @Override
    public PullRequestDiffPage toggleOverview() {
        switchToOverview();
        pullRequestTabs.clickDiffTab();
        // Rebinds with just project key, slug and id, so any path, comment target or line target
        // of this instance is not carried over.
        return pageBinder.bind(PullRequestEffectiveDiffPage.class, getProjectKey(), getSlug(), getPullRequestId());
    }
}
