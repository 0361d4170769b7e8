/*
 * Builds page for one pull request, addressed by project, repository and pull request id, with an
 * optional at value added as a query parameter.
 */
package com.atlassian.webdriver.bitbucket.page.builds;

import net.java.ao.util.StringUtils;

public class PullRequestBuildsPage extends AbstractBuildsPage
{
    private final long id;

    public PullRequestBuildsPage(String projectKey, String slug, long id, String at)
    {
        super(projectKey, slug, at);
        this.id = id;
    }

    public PullRequestBuildsPage(String projectKey, String slug, long id)
    {
        this(projectKey, slug, id, null);
    }

    @Override
    public String getUrl()
    {
        // With "PRJ", "rep" and 5 this gives /projects/PRJ/repos/rep/pull-requests/5/builds.
        String pageUrl = String.format("/projects/%s/repos/%s/pull-requests/%s/builds", projectKey, slug, id);
        // A null, empty or whitespace-only at value is left out; any other value is appended as
        // given, without encoding.
        if (!StringUtils.isBlank(at))
        {
            pageUrl = pageUrl + "?at=" + at;
        }
        return pageUrl;
    }
}
