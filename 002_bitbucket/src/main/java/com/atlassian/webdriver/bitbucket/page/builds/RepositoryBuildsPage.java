/*
 * Builds page for a whole repository, with an optional at value added as a query parameter.
 */
package com.atlassian.webdriver.bitbucket.page.builds;

import net.java.ao.util.StringUtils;

public class RepositoryBuildsPage extends AbstractBuildsPage
{
    public RepositoryBuildsPage(String projectKey, String slug, String at)
    {
        super(projectKey, slug, at);
    }

    @Override
    public String getUrl()
    {
        String pageUrl = String.format("/projects/%s/repos/%s/builds", projectKey, slug);
        // Blank or null at values are left out; others are appended unencoded.
        if (!StringUtils.isBlank(at))
        {
            pageUrl = pageUrl + "?at=" + at;
        }
        return pageUrl;
    }
}
