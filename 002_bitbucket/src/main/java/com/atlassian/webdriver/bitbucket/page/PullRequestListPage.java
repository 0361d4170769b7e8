/*
 * Page object whose URL is built only from the project key and slug that the repository base page
 * holds.
 */
package com.atlassian.webdriver.bitbucket.page;

/**
 * The pull requests of a repository: {@code /projects/{key}/repos/{slug}/pull-requests}.
 */
public class PullRequestListPage extends BaseRepositoryPage
{
    public PullRequestListPage(String projectKey, String slug)
    {
        super(projectKey, slug);
    }

    @Override
    public String getUrl()
    {
        return "/projects/" + projectKey + "/repos/" + slug + "/pull-requests";
    }
}
