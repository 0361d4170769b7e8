/*
 * Page object for a repository's permissions screen, with separate tables for users and groups and
 * a public-access checkbox. doWait waits for the base page and then for both tables to load, so
 * later calls find populated tables. Adding users or groups selects each name in the matching
 * table, then clicks Add once. Changing public access waits for the save spinner to disappear
 * before returning.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.PermissionRow;
import com.atlassian.webdriver.bitbucket.element.PermissionTable;

public class RepositoryPermissionsPage extends BaseRepositoryPage implements PermissionsPage
{

    @ElementBy (id = "user-permissions-table")
    private PermissionTable userPermissionTable;

    @ElementBy (id = "group-permissions-table")
    private PermissionTable groupPermissionTable;

    @ElementBy (id = "public-access-allowed")
    private PageElement publicAccessCheckbox;

    @ElementBy (cssSelector = "#public-access-permission .submit-spinner")
    private PageElement publicAccessSubmitSpinner;

    public RepositoryPermissionsPage(String projectKey, String repoSlug)
    {
        super(projectKey, repoSlug);
    }

    @Override
    public String getUrl()
    {
        return String.format("/projects/%s/repos/%s/permissions", projectKey, slug);
    }

    @Override
    public void doWait()
    {
        super.doWait();
        userPermissionTable.waitUntilLoaded();
        groupPermissionTable.waitUntilLoaded();
    }

    public RepositoryPermissionsPage setPublicAccess(boolean allowPublicAccess)
    {
        if (allowPublicAccess)
        {
            // Asking for access selects the box.
            publicAccessCheckbox.select();
        }
        else if (publicAccessCheckbox.isSelected())
        {
            // Turning access off clicks only when the box is checked, so a box that is already
            // clear is not toggled on.
            publicAccessCheckbox.click();
        }
        // Returns only after the save spinner is hidden, so callers see the saved state.
        Poller.waitUntilFalse(publicAccessSubmitSpinner.timed().isVisible());
        return this;
    }

    public boolean isPublicAccessSelected()
    {
        return publicAccessCheckbox.isSelected();
    }

    public boolean isPublicAccessEnabled()
    {
        return publicAccessCheckbox.isEnabled();
    }

    public PermissionRow getUserItem(final String userId)
    {
        return userPermissionTable.getRow(userId);
    }

    public PermissionRow getGroupItem(final String groupId)
    {
        return groupPermissionTable.getRow(groupId);
    }

    public void addGroups(String... groups)
    {
        PermissionTable permissionsTable = getPermissionsTable(PermissionsPage.PermissionEntityType.GROUP);
        for (String group : groups)
        {
            // selectItem returns a table, which is kept for the next name; with no names, Add is
            // clicked with nothing selected.
            permissionsTable = permissionsTable.selectItem(group);
        }
        permissionsTable.clickAdd();
    }

    public void addUsers(String... users)
    {
        PermissionTable permissionsTable = getPermissionsTable(PermissionsPage.PermissionEntityType.USER);
        for (String user : users)
        {
            permissionsTable = permissionsTable.selectItem(user);
        }
        permissionsTable.clickAdd();
    }

    @Override
    public PermissionTable getPermissionsTable(PermissionsPage.PermissionEntityType entityType)
    {
        switch (entityType)
        {
            case USER:
                return userPermissionTable;
            case GROUP:
                return groupPermissionTable;
            default:
                // Only USER and GROUP have tables; any other entity type throws.
                throw new UnsupportedOperationException();
        }
    }
}
