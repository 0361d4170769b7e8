/*
 * Grants and revokes permissions through the project and repository permission pages, then checks
 * both what the page shows and what the store recorded. Each test first logs in as the system
 * admin. Each test adds its own project, users and groups under distinct keys, so the tests do not
 * touch each other's data.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.PermissionTable;
import com.atlassian.webdriver.bitbucket.page.PermissionsPage.PermissionEntityType;
import com.atlassian.webdriver.bitbucket.page.ProjectPermissionsPage.AllUsersPerms;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PermissionsPagesTest extends BrowserTestBase
{
    @Before
    public void logIn()
    {
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ProjectListPage.class);
    }

    @Test
    public void grantsAndRevokesProjectPermissions()
    {
        store().addProject("PRMP", "Permitted", "");
        store().addUser("prmp-user", "Project User", "prmp@example.com", "pw");
        store().addGroup("prmp-group");
        ProjectPermissionsPage page = product.visit(ProjectPermissionsPage.class, "PRMP");

        // Selecting a user returns the users table, kept so the same table can remove the row
        // later; adding grants the Read level that the row then shows.
        PermissionTable users = page.getPermissionsTable(PermissionEntityType.USER).selectItem("prmp-user");
        users.clickAdd();
        page.getPermissionsTable(PermissionEntityType.GROUP).selectItem("prmp-group").clickAdd();
        assertThat(page.getUserItem("prmp-user").getText(), containsString("Read"));
        // A group added the same way is stored at PROJECT_READ.
        assertEquals("PROJECT_READ", store().getProject("PRMP").getPermissions().getGroups().get("prmp-group"));

        // All licensed users get read and write, then public access is turned on and off; after it
        // is off the option is still available but not selected.
        page.selectAllUsersPerms(AllUsersPerms.READ_WRITE).setPublicAccess(true);
        assertEquals(AllUsersPerms.READ_WRITE, page.getPermissionsGrantedToAllLicensedUsers());
        assertTrue(page.setPublicAccess(false).isPublicAccessAvailable());
        assertFalse(page.isPublicAccessSelected());

        // Remove buttons must be shown before a row can be removed; removing the row also drops
        // the user from the project's stored permissions.
        users.showAllRemoveButtons();
        users.removeItem("prmp-user");
        assertFalse(users.rowIsPresent("prmp-user"));
        assertFalse(store().getProject("PRMP").getPermissions().getUsers().containsKey("prmp-user"));
    }

    @Test
    public void grantsAndRevokesRepositoryPermissions()
    {
        store().addProject("PRMR", "Repository permissions", "").addRepository("guarded");
        store().addUser("prmr-ann", "Ann", "ann@example.com", "pw");
        store().addUser("prmr-bob", "Bob", "bob@example.com", "pw");
        store().addGroup("prmr-group");
        RepositoryPermissionsPage page = product.visit(RepositoryPermissionsPage.class, "PRMR", "guarded");

        page.addUsers("prmr-ann", "prmr-bob");
        page.addGroups("prmr-group");
        assertThat(page.getUserItem("prmr-bob").getText(), containsString("Read"));
        assertTrue(page.getGroupItem("prmr-group").isPresent());

        // Selecting public access on the page marks the repository public in the store.
        assertTrue(page.setPublicAccess(true).isPublicAccessSelected());
        assertTrue(store().getProject("PRMR").getRepository("guarded").isPublic());
        assertFalse(page.setPublicAccess(false).isPublicAccessSelected());

        // Removing the group must leave the user rows in place.
        PermissionTable groups = page.getPermissionsTable(PermissionEntityType.GROUP);
        groups.showAllRemoveButtons();
        groups.removeItem("prmr-group");
        assertFalse(groups.rowIsPresent("prmr-group"));
        assertTrue(page.getUserItem("prmr-ann").isPresent());
    }

    @Test
    public void aPublicProjectMakesItsRepositoriesPublic()
    {
        store().addProject("PRMO", "Open", "").addRepository("open");
        ProjectPermissionsPage project = product.visit(ProjectPermissionsPage.class, "PRMO");
        // Before the project is public the no access level can be chosen; making the project
        // public disables it.
        assertFalse(project.isNoAccessPermissionDisabled());

        assertTrue(project.setPublicAccess(true).isNoAccessPermissionDisabled());

        RepositoryPermissionsPage repository = product.visit(RepositoryPermissionsPage.class, "PRMO", "open");
        // A repository in a public project shows public access selected but not enabled for
        // change.
        assertTrue(repository.isPublicAccessSelected());
        assertFalse(repository.isPublicAccessEnabled());
    }
}
