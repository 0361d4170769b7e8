package com.atlassian.webdriver.bitbucket.page;

/**
 * The sign-up page that the login page links to.
 */
public class SignUpPage extends BitbucketPage
{
    @Override
    public String getUrl()
    {
        return "/signup";
    }
}
