/*
 * Covers creating, listing, editing, renaming the key of and deleting projects through the
 * browser, along with project navigation and who may open the settings. Each test starts logged in
 * as the system admin on the project list. Tests that need another user log out and log in again.
 * Results are checked both on the page and in the store, which the tests also use to add projects,
 * users and groups before visiting.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.AUISideBarItem;
import com.atlassian.webdriver.bitbucket.element.ProjectTable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProjectPagesTest extends BrowserTestBase
{
    private ProjectListPage list;

    @Before
    public void logIn()
    {
        list = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ProjectListPage.class);
    }

    @Test
    public void createsAProjectWithAnAvatar() throws IOException
    {
        // An 8 by 8 all-black PNG in a temporary file is enough for the avatar upload; the file is
        // deleted when the JVM exits.
        File image = File.createTempFile("avatar", ".png");
        image.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);

        ProjectCreatePage create = list.goToCreateProjectPage()
                .setName("Created")
                .setKey("CRE")
                .setDescription("made by a test")
                .setAvatar(image.getAbsolutePath());
        // After the file is chosen, the form shows it in place of the default avatar.
        assertTrue(create.hasNonDefaultAvatar());

        ProjectOverviewPage overview = create.submitSuccess();
        assertEquals("Created", overview.getProjectName());
        assertEquals("made by a test", store().getProject("CRE").getDescription());
    }

    @Test
    public void createFormRefusesAnEmptyNameAndATakenKey()
    {
        store().addProject("TAKEN", "Taken", "");

        // A submit with a key but no name fails on the name field alone.
        ProjectCreatePage create = list.goToCreateProjectPage().setKey("NEW").submitFail();
        assertEquals(List.of("name"), create.getFieldsWithErrors(create.body));

        // A fresh create page with a name but an existing key fails on the key, and the existing
        // project keeps its name.
        create = product.visit(ProjectCreatePage.class).setName("Other").setKey("TAKEN").submitFail();
        assertEquals(List.of("key"), create.getFieldsWithErrors(create.body));
        assertEquals("Taken", store().getProject("TAKEN").getName());
    }

    @Test
    public void listsAndFiltersProjects()
    {
        store().addProject("ALP", "Alpine", "");
        store().addProject("BRK", "Brook", "");

        ProjectListPage page = product.visit(ProjectListPage.class);
        assertTrue(page.canCreateProject());
        assertEquals("BRK", page.findProjectByName("Brook").getProjectKey());

        // The filter ignores case, so alp finds only Alpine.
        List<String> names = page.searchFilter("alp").getProjectTable().getProjects().stream()
                .map(ProjectTable.ProjectRow::getProjectName)
                .collect(Collectors.toList());
        assertEquals(List.of("Alpine"), names);
        assertTrue(page.clickAdmin().isHere());
    }

    @Test
    public void failFastLoginLandsOnTheProjectList()
    {
        // Logged in, the login URL leads to the project list, and the page binds there at once.
        product.visit(BitbucketFailFastLoginPage.class);
        assertTrue(product.getPageBinder().bind(ProjectListPage.class).isHere());

        // Deleting cookies ends the session, so the same page now shows its form and the login
        // goes on to the project list.
        product.getTester().getDriver().manage().deleteAllCookies();
        ProjectListPage page = product.visit(BitbucketFailFastLoginPage.class).login("user", "user", ProjectListPage.class);
        assertTrue(page.isHere());
    }

    @Test
    public void movesAroundAProjectThroughItsSidebar()
    {
        store().addProject("NAV", "Navigated", "");
        ProjectOverviewPage overview = product.visit(ProjectOverviewPage.class, "NAV");

        // The sidebar starts expanded; each toggle flips it and returns the sidebar to check
        // again.
        assertFalse(overview.getSidebar().isCollapsed());
        assertTrue(overview.getSidebar().toggle().isCollapsed());
        assertFalse(overview.getSidebar().toggle().isCollapsed());

        ProjectEditSettingsPage settings = overview.goToEditSettingsPage();
        assertEquals("Navigated", settings.getNameValue());
        assertEquals("Navigated", settings.goToOverviewPage().getProjectName());
    }

    @Test
    public void sidebarItemLeadsToItsPage()
    {
        store().addProject("ITM", "Item", "");
        ProjectOverviewPage overview = product.visit(ProjectOverviewPage.class, "ITM");

        // The first action link in the sidebar is wrapped as a sidebar item; clicking it binds the
        // settings page for ITM.
        AUISideBarItem item = product.getPageBinder().bind(AUISideBarItem.class,
                overview.elementFinder.find(By.cssSelector(".aui-sidebar-actions a")));
        assertEquals("ITM", item.clickAndBind(ProjectEditSettingsPage.class, "ITM").getKeyValue());
    }

    @Test
    public void editsAndDeletesAProject()
    {
        store().addProject("EDT", "Edited", "");

        ProjectEditSettingsPage settings = product.visit(ProjectEditSettingsPage.class, "EDT")
                .setName("Renamed")
                .setDescription("new words")
                .submitSuccess();
        assertEquals("Renamed", settings.goToOverviewPage().getProjectName());

        // Delete needs a confirmation; afterwards the list no longer finds the renamed project and
        // the store holds no EDT.
        ProjectListPage page = product.visit(ProjectEditSettingsPage.class, "EDT").clickDelete().clickConfirmSuccess();
        assertNull(page.findProjectByName("Renamed"));
        assertNull(store().getProject("EDT"));
    }

    @Test
    public void settingsAreDeniedToAUserWhoDoesNotAdministerTheProject()
    {
        store().addProject("DENY", "Denied", "");
        // user holds no rights on DENY, so after logging in the settings page reports that access
        // was denied.
        logOut();
        ProjectEditSettingsPage page = product.visit(BitbucketLoginPage.class)
                .login("user", "user", ProjectEditSettingsPage.class, "DENY");

        assertTrue(page.wasAccessDenied());
    }

    @Test
    public void settingsAreOpenToAUserWhoseGroupAdministersTheProject()
    {
        // The admin right is granted to the group by name, and membership in that group is enough
        // for grp-user to open the settings.
        store().addProject("GRP", "Group run", "").getPermissions().getGroups().put("grp-admins", "PROJECT_ADMIN");
        store().addUser("grp-user", "Group User", "grp@example.com", "pw");
        store().addGroup("grp-admins");
        store().addMember("grp-admins", "grp-user");
        logOut();

        assertFalse(product.visit(BitbucketLoginPage.class)
                .login("grp-user", "pw", ProjectEditSettingsPage.class, "GRP").wasAccessDenied());
    }

    @Test
    public void settingsRefuseAnEmptyNameAndMoveAChangedKey()
    {
        store().addProject("OLD", "Keyed", "");

        // An empty name fails with a name error and no key error.
        ProjectEditSettingsPage settings = product.visit(ProjectEditSettingsPage.class, "OLD").setName("").submitFail();
        assertEquals("You must specify a project name.", settings.getFieldError("name"));
        assertNull(settings.getKeyError());

        // Changing the key moves the project: the old key is gone from the store and the new key
        // holds the same name.
        settings = settings.setName("Keyed").setKey("MOVED").submitSuccess();
        assertEquals("MOVED", settings.getKeyValue());
        assertNull(store().getProject("OLD"));
        assertEquals("Keyed", store().getProject("MOVED").getName());
    }
}
