package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.element.PermissionTable;

/**
 * A page that grants permissions to users and to groups, in one table each.
 */
public interface PermissionsPage
{
    PermissionTable getPermissionsTable(PermissionEntityType entityType);

    /**
     * Who a permission is granted to.
     */
    enum PermissionEntityType
    {
        USER,
        GROUP
    }
}
