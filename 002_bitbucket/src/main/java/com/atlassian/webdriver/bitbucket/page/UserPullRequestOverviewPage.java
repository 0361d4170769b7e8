/*
 * Overview page for a pull request in a personal repository: it passes "~" plus the username as
 * the project key and builds its URL under /users/.
 */
package com.atlassian.webdriver.bitbucket.page;

public class UserPullRequestOverviewPage extends PullRequestOverviewPage
{
    private String username;

    public UserPullRequestOverviewPage(String username, String slug, long pullRequestId)
    {
        super("~" + username, slug, pullRequestId);
        this.username = username;
    }

    @Override
    public String getUrl()
    {
        // For example, user "jo", slug "r" and id 7 give
        // "/users/jo/repos/r/pull-requests/7/overview".
        return "/users/" + username + "/repos/" + slug + "/pull-requests/" + String.valueOf(getPullRequestId()) + "/overview";
    }
}
