/*
 * Page object for one user's profile; the slug is appended as given, e.g. slug abc gives
 * /users/abc.
 */
package com.atlassian.webdriver.bitbucket.page;

/**
 * A user's profile: {@code /users/{slug}}.
 */
public class UserProfilePage extends BitbucketPage
{
    private final String userSlug;

    public UserProfilePage(String userSlug)
    {
        this.userSlug = userSlug;
    }

    @Override
    public String getUrl()
    {
        return "/users/" + userSlug;
    }
}
