package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.page.HomePage;
import com.atlassian.webdriver.bitbucket.element.BitbucketHeader;

/**
 * The page a user lands on after logging in without asking for another one: the project list.
 */
public class BitbucketHomePage extends BitbucketPage implements HomePage<BitbucketHeader>
{
    @Override
    public String getUrl()
    {
        return "/projects";
    }
}
