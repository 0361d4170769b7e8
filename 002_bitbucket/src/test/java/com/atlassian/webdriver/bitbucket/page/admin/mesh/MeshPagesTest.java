/*
 * Browser tests for the mesh admin pages, sharing data seeded once for the class: three mesh
 * nodes, the third marked false by its last argument, and three repositories spread over two
 * projects, two of them given the "Migrated" status. One test checks which nodes let the
 * availability zone be edited; the other narrows the migration list step by step with search,
 * project and status filters and checks the names left.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mesh;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MeshPagesTest extends BrowserTestBase
{
    @BeforeClass
    public static void seed()
    {
        store().addMeshNode("mesh-1", "http://127.0.0.1:7777", "zone-a", true);
        store().addMeshNode("mesh-2", "http://127.0.0.1:7778", "zone-b", true);
        // The test name and asserts expect this node, unlike the other two, to refuse
        // availability-zone edits.
        store().addMeshNode("mesh-3", "http://127.0.0.1:7779", "zone-c", false);
        Store.Project project = store().addProject("MESH", "Mesh project", "");
        store().setMigrationStatus(project.addRepository("Mesh alpha"), "Migrated");
        project.addRepository("Mesh beta");
        store().setMigrationStatus(store().addProject("MIG", "Migration project", "").addRepository("Mesh gamma"), "Migrated");
    }

    @Test
    public void availabilityZoneIsEditableOnlyOnOnlineNodes()
    {
        MeshAdminPage page = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(MeshAdminPage.class);

        // Index 1 is expected to be an online node and index 2 the offline mesh-3, matching the
        // seeding order if rows count from zero.
        assertTrue(page.editNode(1).isAvailabilityZoneFieldEditable().now());
        assertFalse(page.editNode(2).isAvailabilityZoneFieldEditable().now());
    }

    @Test
    public void migrationsFilterByNameProjectAndStatus()
    {
        MeshMigrationPage page = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(MeshMigrationPage.class);

        // The search text ends in a space, which all three names "Mesh alpha", "Mesh beta" and
        // "Mesh gamma" contain.
        page.enterTextInSearchBox("mesh ");
        assertEquals(List.of("Mesh alpha", "Mesh beta", "Mesh gamma"), names(page));

        page.getProjectSelector().selectProject("Mesh project");
        // Choosing the project drops "Mesh gamma", which belongs to the other project.
        assertEquals(List.of("Mesh alpha", "Mesh beta"), names(page));

        page.getMigrationStatusSelector().selectMigrationStatus("Migrated");
        // "Mesh beta" never had a status set, so the status filter leaves only "Mesh alpha".
        assertEquals(List.of("Mesh alpha"), names(page));

        page.getProjectSelector().selectProject("All projects");
        // Going back to all projects keeps the status filter, so both migrated repositories
        // return, which shows the filters combine.
        assertEquals(List.of("Mesh alpha", "Mesh gamma"), names(page));
    }

    private static List<String> names(MeshMigrationPage page)
    {
        // Reads the rows as they are now, in page order, so the asserts also check order.
        return page.getRepositories().now().stream().map(RepositoryRow::getRepositoryName).collect(Collectors.toList());
    }
}
