package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;

/**
 * An administrator's view of the personal access tokens of one user, reached from the admin page of
 * that user.
 */
public class AdminAccessTokensPage extends BitbucketAdminPage
{
    private final String username;

    public AdminAccessTokensPage(String username)
    {
        this.username = username;
    }

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/access-tokens/users/" + username + "/manage";
    }
}
