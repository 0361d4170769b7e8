package com.atlassian.webdriver.bitbucket.page;

/**
 * A project's overview, its list of repositories: {@code /projects/{key}}.
 */
public class ProjectOverviewPage extends BaseProjectPage
{
    public ProjectOverviewPage(String key)
    {
        super(key);
    }

    @Override
    public String getUrl()
    {
        return String.format("/projects/%s", getProjectKey());
    }
}
