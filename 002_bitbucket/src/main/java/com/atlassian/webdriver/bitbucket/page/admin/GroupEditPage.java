package com.atlassian.webdriver.bitbucket.page.admin;

/**
 * One group of the administration's group list, {@code /admin/groups/view?name={group}}; bound
 * after a link to it was followed, so the group name comes from the URL.
 */
public class GroupEditPage extends BitbucketAdminPage
{
    @Override
    public String getUrl()
    {
        return "/admin/groups/view";
    }
}
