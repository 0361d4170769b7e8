/*
 * Tests the repository settings page: renaming and options, moving to another project, tabs,
 * validation, archiving and deleting. Setup seeds project SET with repository Plain, slug plain,
 * and logs in as system administrator onto the project list; each test then visits the settings
 * page of SET/plain. Results are checked on the page and in the Store through the seeded project.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.Select;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RepositorySettingsPagesTest extends BrowserTestBase
{
    private static final String KEY = "SET";

    /**
     * Project SET, kept so tests can read its repositories back after each change.
     */
    private Store.Project project;

    @Before
    public void seedAndLogIn()
    {
        project = store().addProject(KEY, "Settings", "");
        project.addRepository("Plain");
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ProjectListPage.class);
    }

    @Test
    public void renamesAndChangesTheSettings()
    {
        // Name, forkable, diff transcoding and LFS are all changed before a single submit, so they
        // are checked as saved together.
        RepositoryEditSettingsPage settings = product.visit(RepositoryEditSettingsPage.class, KEY, "plain")
                .setName("Renamed Repo")
                .setForkable(false);
        settings.getTranscodeDiffFormFragment().setEnabled(true);
        settings.getGitLfsRepositorySettingsFormFragment().toggleEnabled();

        settings = settings.submitSuccess();
        // Renaming changes the slug too: "Renamed Repo" becomes renamed-repo, and plain no longer
        // exists.
        assertEquals("renamed-repo", settings.getSlug());
        assertEquals("Renamed Repo", settings.getNameValue());
        assertTrue(settings.getTranscodeDiffFormFragment().isEnabled());
        assertTrue(settings.getGitLfsRepositorySettingsFormFragment().isEnabled());
        assertFalse(project.getRepository("renamed-repo").isForkable());
        assertNull(project.getRepository("plain"));
    }

    @Test
    public void movesTheRepositoryToAnotherProject()
    {
        // MOVE is created only when the Store lacks it, so the test runs whether or not it already
        // exists.
        Store.Project target = store().getProject("MOVE") == null ? store().addProject("MOVE", "Moved", "") : store().getProject("MOVE");
        RepositoryEditSettingsPage settings = product.visit(RepositoryEditSettingsPage.class, KEY, "plain");
        assertFalse(settings.isMoveDisabled());

        settings.elementFinder.find(By.id("repository-settings-move-button")).click();
        // The project dropdown is driven through Selenium's Select on the raw driver, choosing the
        // option whose value is MOVE.
        new Select(product.getTester().getDriver().findElement(By.id("move-project"))).selectByValue("MOVE");
        settings.elementFinder.find(By.cssSelector("#move-repository-dialog .confirm-button")).click();
        // The test polls the Store until MOVE holds plain instead of checking once.
        Poller.waitUntilTrue(Conditions.forSupplier(() -> target.getRepository("plain") != null));
    }

    @Test
    public void opensAnotherSettingsTab()
    {
        // getSettingsTabPage opens the tab by its label and binds the given page class; the URL
        // check confirms the merge strategies path.
        product.visit(RepositoryEditSettingsPage.class, KEY, "plain")
                .getSettingsTabPage(RepositoryMergeStrategiesSettingsPage.class, "Merge strategies", KEY, "plain");
        assertTrue(product.getTester().getDriver().getCurrentUrl().endsWith("/repos/plain/settings/merge-strategies"));
    }

    @Test
    public void refusesAnEmptyName()
    {
        // An empty name must make submit fail; only name is flagged and the stored name stays
        // Plain.
        RepositoryEditSettingsPage settings = product.visit(RepositoryEditSettingsPage.class, KEY, "plain")
                .setName("")
                .submitFail();

        assertEquals(List.of("name"), settings.getFieldsWithErrors());
        assertEquals("Plain", project.getRepository("plain").getName());
    }

    @Test
    public void archivesAndUnarchives()
    {
        RepositoryEditSettingsPage settings = product.visit(RepositoryEditSettingsPage.class, KEY, "plain");
        // Cancelling the archive dialog leaves no archived banner.
        assertFalse(settings.clickArchive().clickCancel().isArchivedBannerVisible());

        settings = settings.clickArchive().clickConfirmSuccess();
        assertTrue(settings.isArchivedBannerVisible());
        assertTrue(project.getRepository("plain").isArchived());

        // Unarchiving from the banner button clears both the banner and the stored flag.
        settings = settings.clickBannerUnarchiveButton().clickConfirmSuccess();
        assertFalse(settings.isArchivedBannerVisible());
        assertFalse(project.getRepository("plain").isArchived());
    }

    @Test
    public void deletesTheRepositoryAfterACancelledDelete()
    {
        RepositoryEditSettingsPage settings = product.visit(RepositoryEditSettingsPage.class, KEY, "plain");
        // A cancelled delete keeps the repository; confirming the second delete lands on the
        // overview of project Settings.
        settings.clickDelete().clickCancel();
        ProjectOverviewPage overview = settings.clickDelete().clickConfirmSuccess();

        assertEquals("Settings", overview.getProjectName());
        assertNull(project.getRepository("plain"));
    }
}
