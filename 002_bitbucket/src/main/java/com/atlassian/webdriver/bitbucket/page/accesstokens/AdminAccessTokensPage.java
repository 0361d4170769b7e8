package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.google.common.collect.ImmutableList;

/**
 * An administrator's view of the personal access tokens of one user, reached from the admin page of
 * that user: the same list and form as the user's own.
 */
public class AdminAccessTokensPage extends ManageAccessTokensPage
{
    public AdminAccessTokensPage(String username)
    {
        super(ImmutableList.of("users", username));
    }
}
