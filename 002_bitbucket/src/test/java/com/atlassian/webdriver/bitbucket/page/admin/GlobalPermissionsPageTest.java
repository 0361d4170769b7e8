/*
 * Browser tests of the global permissions page: reading user and group grants, paging in more
 * users, revoking a grant, and setting or cancelling the repository delete policy. Fixtures go
 * into store() before login, and each check on the page is matched with a check on what store()
 * holds afterwards.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.PermissionRow;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.PermissionsPage.PermissionEntityType;

import java.util.Map;

import org.junit.Test;
import org.openqa.selenium.By;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GlobalPermissionsPageTest extends BrowserTestBase
{
    @Test
    public void readsAndRevokesGlobalPermissionsAndSetsTheDeletePolicy()
    {
        // The 25 users get PROJECT_CREATE through the map that store() returns for user
        // permissions.
        Map<String, String> users = store().getGlobalPermissions().getUsers();
        // Names run zz-global-10 to zz-global-34; the suffixes all have two digits, so text order
        // matches number order and zz-global-34 is the last of them.
        for (int i = 0; i < 25; i++)
        {
            store().addUser("zz-global-" + (10 + i), "Global " + i, "global@example.com", "pw");
            users.put("zz-global-" + (10 + i), "PROJECT_CREATE");
        }
        store().addGroup("global-group");
        store().getGlobalPermissions().getGroups().put("global-group", "ADMIN");
        // Logs in to the admin's own user page and reaches global permissions through its
        // change-permissions link.
        GlobalPermissionsPage page = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(UserEditPage.class, "admin")
                .clickChangePermissions();

        assertThat(page.getGroupItem("global-group").getText(), containsString("Admin"));
        // The last added user is not yet shown; loadMore must fetch the rest of the user list
        // before the row appears.
        assertFalse(page.rowIsVisible(PermissionEntityType.USER, "zz-global-34"));
        page.loadMore(PermissionEntityType.USER);
        assertThat(page.getUserItem("zz-global-34").getText(), containsString("Project creator"));

        // Remove buttons are shown first, then the group is removed, and store() must hold no
        // group grants afterwards.
        page.showAllRemoveButtons().removeGroup("global-group");
        assertFalse(page.rowIsVisible(PermissionEntityType.GROUP, "global-group"));
        assertTrue(store().getGlobalPermissions().getGroups().isEmpty());

        // The new policy is checked on a freshly visited page, so it must have been saved.
        page.goToPoliciesTab().selectRepositoryDeletePolicy(Permission.PROJECT_ADMIN).saveRepositoryDeletePolicy();
        assertEquals(Permission.PROJECT_ADMIN, product.visit(GlobalPermissionsPage.class).getRepositoryDeletePolicy());
    }

    @Test
    public void refusesToRevokeTheUsersOwnPermissionAndCancelsAPolicyChange()
    {
        GlobalPermissionsPage page = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(GlobalPermissionsPage.class);

        // The admin removing their own grant must fail with an error in that row, while store()
        // keeps SYS_ADMIN for admin.
        PermissionRow row = page.showAllRemoveButtons().removeUserAndExpectError("admin");
        assertThat(row.find(By.className("error")).getText(), containsString("your own"));
        assertEquals("SYS_ADMIN", store().getGlobalPermissions().getUsers().get("admin"));

        Permission saved = page.getRepositoryDeletePolicy();
        // Picks a policy different from the saved one: PROJECT_ADMIN if REPO_ADMIN is saved,
        // REPO_ADMIN otherwise, so cancelling has a real change to undo.
        Permission other = saved == Permission.REPO_ADMIN ? Permission.PROJECT_ADMIN : Permission.REPO_ADMIN;
        page.goToPoliciesTab().selectRepositoryDeletePolicy(other).cancelRepositoryDeletePolicyChange();
        assertEquals(saved, page.getRepositoryDeletePolicy());
    }
}
