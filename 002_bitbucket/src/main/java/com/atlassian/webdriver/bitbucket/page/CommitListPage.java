package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.util.UrlUtils;

/**
 * The commits of a repository, up to a branch when one is given:
 * {@code /projects/{key}/repos/{slug}/commits[?until={branch}]}.
 */
public class CommitListPage extends BranchLayoutPage
{
    private final String branch;

    public CommitListPage(String projectKey, String slug)
    {
        this(projectKey, slug, null);
    }

    public CommitListPage(String projectKey, String slug, String branch)
    {
        super(projectKey, slug);
        this.branch = branch;
    }

    @Override
    public String getUrl()
    {
        String url = "/projects/" + projectKey + "/repos/" + slug + "/commits";
        return branch == null ? url : url + "?" + UrlUtils.buildQueryParams("until", branch);
    }
}
