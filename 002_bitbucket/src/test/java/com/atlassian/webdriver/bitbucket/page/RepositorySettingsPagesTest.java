package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RepositorySettingsPagesTest extends BrowserTestBase
{
    private static final String KEY = "SET";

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
        RepositoryEditSettingsPage settings = product.visit(RepositoryEditSettingsPage.class, KEY, "plain")
                .setName("Renamed Repo")
                .setForkable(false);
        settings.getTranscodeDiffFormFragment().setEnabled(true);
        settings.getGitLfsRepositorySettingsFormFragment().toggleEnabled();

        settings = settings.submitSuccess();
        assertEquals("renamed-repo", settings.getSlug());
        assertEquals("Renamed Repo", settings.getNameValue());
        assertTrue(settings.getTranscodeDiffFormFragment().isEnabled());
        assertTrue(settings.getGitLfsRepositorySettingsFormFragment().isEnabled());
        assertFalse(project.getRepository("renamed-repo").isForkable());
        assertNull(project.getRepository("plain"));
    }

    @Test
    public void refusesAnEmptyName()
    {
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
        assertFalse(settings.clickArchive().clickCancel().isArchivedBannerVisible());

        settings = settings.clickArchive().clickConfirmSuccess();
        assertTrue(settings.isArchivedBannerVisible());
        assertTrue(project.getRepository("plain").isArchived());

        settings = settings.clickBannerUnarchiveButton().clickConfirmSuccess();
        assertFalse(settings.isArchivedBannerVisible());
        assertFalse(project.getRepository("plain").isArchived());
    }

    @Test
    public void deletesTheRepositoryAfterACancelledDelete()
    {
        RepositoryEditSettingsPage settings = product.visit(RepositoryEditSettingsPage.class, KEY, "plain");
        settings.clickDelete().clickCancel();
        ProjectOverviewPage overview = settings.clickDelete().clickConfirmSuccess();

        assertEquals("Settings", overview.getProjectName());
        assertNull(project.getRepository("plain"));
    }
}
