/*
 * Implements the framework's admin home page interface, so code typed against that interface can
 * drive this page at /admin.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

/**
 * The administration home page.
 */
public class AdminHomePage extends BitbucketAdminPage implements com.atlassian.pageobjects.page.AdminHomePage
{
    @Override
    public String getUrl()
    {
        return "/admin";
    }
}
