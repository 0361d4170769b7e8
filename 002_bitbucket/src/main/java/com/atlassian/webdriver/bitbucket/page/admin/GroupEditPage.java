package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.GroupUsersTable;

/**
 * Admin view of one group, {@code /admin/groups/view?name=<group>}, with the table of its members.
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
