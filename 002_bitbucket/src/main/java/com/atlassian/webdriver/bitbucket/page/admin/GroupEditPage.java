package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.GroupUsersTable;

/**
 * One group of the administration's group list, {@code /admin/groups/view?name={group}}, with the
 * table of its members; bound after a link to it was followed, so the group name comes from the
 * URL.
 */
public class GroupEditPage extends BitbucketAdminPage
{
    @ElementBy(id = "group-users-table")
    private PageElement membersTable;

    @ElementBy(id = "group-name")
    private PageElement nameLabel;

    @Override
    public String getUrl()
    {
        return "/admin/groups/view";
    }

    public String getName()
    {
        return nameLabel.getText();
    }

    public GroupUsersTable getMembers()
    {
        return pageBinder.bind(GroupUsersTable.class, membersTable);
    }
}
