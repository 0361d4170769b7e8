/*
 * Adds, reads, edits and deletes branch permissions through the project and repository permission
 * pages. Each test seeds its own project, users, groups and existing restrictions in the store
 * under a key of its own. Restrictions are stored per scope under paths such as "projects/KEY" or
 * "projects/KEY/repos/slug", and the assertions compare the page rows with those store lists. Rows
 * are read through rows, which waits for the expected count because the table redraws after each
 * save or delete.
 */
package com.atlassian.webdriver.bitbucket.page.admin.settings.ref.restriction;

import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.Avatar;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.ProjectListPage;
import com.atlassian.webdriver.bitbucket.page.admin.settings.ref.restriction.AbstractBranchPermissionsPage.Row;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BranchPermissionsPagesTest extends BrowserTestBase
{
    @Before
    public void logIn()
    {
        // Only logs in; each test then visits the page for the project it seeds.
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ProjectListPage.class);
    }

    @Test
    public void addsReadsAndDeletesAProjectsBranchPermissions()
    {
        store().addProject("BPRP", "Branch rules", "");
        store().addUser("bprp-ann", "Ann", "ann@example.com", "pw");
        store().addGroup("bprp-group");
        ProjectBranchPermissionsPage page = product.visit(ProjectBranchPermissionsPage.class, "BPRP");
        // now() checks once; the page was just visited with no restrictions seeded.
        assertFalse(page.hasPermissions().now());

        AbstractBranchPermissionsPage.BranchPermissionDialog dialog = page.addBranchPermissions();
        dialog.getBranchField().type("release");
        dialog.addUser("bprp-ann").addGroup("bprp-group").save();
        // Opens a second dialog, which is bound below as the branch-model kind so that the model
        // "Feature" can be picked and then saved through getOpenDialog.
        page.addBranchPermissions();
        product.getPageBinder().bind(AbstractBranchPermissionsPage.BranchModelPermissionDialog.class, page)
                .selectModel("Feature");
        page.getOpenDialog().save();

        // The rows follow creation order: the typed branch first, the model second.
        List<Row> rows = rows(page, 2);
        assertEquals("release", rows.get(0).getName());
        assertEquals("bprp-ann", rows.get(0).getUsers().get(0).getAttribute("data-username"));
        assertEquals("bprp-group", rows.get(0).getGroups().get(0).getText());
        assertEquals("Feature", rows.get(1).getName());
        assertTrue(rows.get(1).getUsers().isEmpty());

        rows.get(0).delete();
        assertEquals("Feature", page.getRows().get(0).getName());
        rows(page, 1).get(0).delete();
        assertFalse(page.hasPermissions().now());
        // Deleting through the page also empties the project's list in the store.
        assertTrue(store().getBranchRestrictions("projects/BPRP").isEmpty());
    }

    @Test
    public void addsReadsAndDeletesARepositorysBranchPermissionsBesideTheProjects()
    {
        Store.Repository repository = store().addProject("BPRR", "Guarded branches", "").addRepository("guarded");
        repository.addBranch("main", "a1");
        repository.addBranch("develop", "a1");
        store().addUser("bprr-bob", "Bob", "bob@example.com", "pw");
        store().getBranchRestrictions("projects/BPRR")
                .add(new Store.BranchRestriction(new Store.RefMatcher("PATTERN", "hotfix/*"), List.of(), List.of()));
        RepoBranchPermissionsPage page = product.visit(RepoBranchPermissionsPage.class, "BPRR", "guarded");

        AbstractBranchPermissionsPage.BranchPermissionDialog dialog = page.addBranchPermissions();
        dialog.getBranchSelector().open().selectItemByName("develop");
        dialog.addUser("bprr-bob").save();

        List<Row> rows = rows(page, 2);
        // Inherited project rows are listed before the repository's own.
        assertTrue(rows.get(0).isInherited());
        assertEquals("hotfix/*", rows.get(0).getName());
        assertFalse(rows.get(1).isInherited());
        assertEquals("develop", rows.get(1).getName());
        // Avatar text here holds the username.
        assertEquals(List.of("bprr-bob"), rows.get(1).getUsers().stream().map(Avatar::getText).toList());

        rows.get(1).delete();
        assertEquals(1, page.getRows().size());
        // Only the repository's scope is emptied; the inherited project row stays, which leaves
        // one row on the page.
        assertTrue(store().getBranchRestrictions("projects/BPRR/repos/guarded").isEmpty());
    }

    @Test
    public void editsABranchPermissionToExemptAnotherUserAndAGroup()
    {
        store().addProject("BPRE", "Edited rules", "");
        store().addUser("bpre-cy", "Cy", "cy@example.com", "pw");
        store().addUser("bpre-di", "Di", "di@example.com", "pw");
        store().addGroup("bpre-group");
        Store.BranchRestriction seeded = new Store.BranchRestriction(new Store.RefMatcher("BRANCH", "main"),
                List.of("bpre-cy"), List.of());
        store().getBranchRestrictions("projects/BPRE").add(seeded);
        ProjectBranchPermissionsPage page = product.visit(ProjectBranchPermissionsPage.class, "BPRE");

        page.getRows().get(0).edit(AbstractBranchPermissionsPage.BranchPermissionDialog.class)
                .addUser("bpre-di").addUser("bpre-cy").addGroup("bpre-group").save();
        // Waits on the group count, which goes from zero to one only once the edited row has been
        // redrawn.
        Poller.waitUntilTrue(Conditions.forSupplier(() -> page.getRows().get(0).getGroups().size() == 1));
        Row row = page.getRows().get(0);
        assertEquals("main", row.getName());
        assertEquals(List.of("bpre-cy", "bpre-di"), row.getUsers().stream().map(Avatar::getText).toList());
        assertEquals("bpre-group", row.getGroups().get(0).getText());
        assertEquals(List.of(), row.getAccessKeyLabels());
        // The record keeps the seeded id and matcher, so editing updates the restriction in place
        // rather than adding a new one.
        assertEquals(List.of(new Store.BranchRestriction(seeded.id(), seeded.matcher(), List.of("bpre-cy", "bpre-di"),
                List.of("bpre-group"))), store().getBranchRestrictions("projects/BPRE"));
    }

    @Test
    public void keepsTheRestrictionEditedWhenItsSaveIsRefused()
    {
        store().addProject("BPRM", "Mistaken rules", "");
        store().addUser("bprm-eve", "Eve", "eve@example.com", "pw");
        Store.BranchRestriction seeded = new Store.BranchRestriction(new Store.RefMatcher("BRANCH", "main"),
                List.of("bprm-eve"), List.of());
        store().getBranchRestrictions("projects/BPRM").add(seeded);
        ProjectBranchPermissionsPage page = product.visit(ProjectBranchPermissionsPage.class, "BPRM");

        AbstractBranchPermissionsPage.BranchPermissionDialog dialog =
                page.getRows().get(0).edit(AbstractBranchPermissionsPage.BranchPermissionDialog.class);
        dialog.getBranchField().clear();
        // Clicks the save button directly, not through dialog.save. With the branch cleared, the
        // save is refused and the same dialog is used for the next entry; waitForPageLoad waits
        // out the page's response.
        page.waitForPageLoad(() -> dialog.find(By.className("save-button")).click());
        dialog.getBranchField().type("trunk");
        dialog.save();
        Poller.waitUntilTrue(Conditions.forSupplier(() -> page.getRows().stream().anyMatch(row -> row.getName().equals("trunk"))));
        // A single record with the seeded id, users and new matcher: the refused save neither
        // dropped nor duplicated it.
        assertEquals(List.of(new Store.BranchRestriction(seeded.id(), new Store.RefMatcher("BRANCH", "trunk"),
                List.of("bprm-eve"), List.of())), store().getBranchRestrictions("projects/BPRM"));
    }

    /**
     * @return the page's rows, once it shows that many
     */
    private static List<Row> rows(AbstractBranchPermissionsPage page, int count)
    {
        // If count rows never show, the poller times out and fails the test.
        Poller.waitUntilTrue(Conditions.forSupplier(() -> page.getRows().size() == count));
        return page.getRows();
    }
}
