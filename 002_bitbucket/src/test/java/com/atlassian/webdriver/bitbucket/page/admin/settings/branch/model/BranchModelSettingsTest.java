/*
 * Saves branch-model settings on a project page and checks them on the project and on its
 * repository. Each test takes a fresh project key from a static counter, adds one repository named
 * "modelled", and logs in onto the project's settings page. Save calls return a new page object,
 * and later reads use that object. Repository pages are visited by project key and repository
 * slug, and their inheriting and restricted states are read after the project saves.
 */
package com.atlassian.webdriver.bitbucket.page.admin.settings.branch.model;

import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BranchModelSettingsTest extends BrowserTestBase
{
    /**
     * Static so it keeps counting across test instances, which JUnit creates anew for each test.
     */
    private static int projects;

    private String key;
    private BranchModelProjectSettingsPage page;

    /**
     * Seeds a project of its own for each test, as the settings saved stay with the project's key.
     */
    @Before
    public void seedAndLogIn()
    {
        // The pre-increment runs before the concatenation, so the first test gets "BRM1", the
        // second "BRM2", and so on.
        key = "BRM" + ++projects;
        store().addProject(key, "Modelled", "").addRepository("modelled");
        page = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(BranchModelProjectSettingsPage.class, key);
    }

    @Test
    public void savesAProjectsBranchesAndBranchTypes()
    {
        page.getDevelopmentConfiguration().typeBranchName("develop");
        page.getProductionConfiguration().typeBranchName("main");
        product.getPageBinder().bind(BranchTypeConfigurationField.class, "feature").setPrefix("feat/");
        product.getPageBinder().bind(BranchTypeConfigurationField.class, "hotfix").disable();
        // Reassigned because clickSave returns a fresh page object; the waits below read the
        // reloaded fields through it.
        page = page.clickSave();

        Poller.waitUntil(page.getDevelopmentConfiguration().getBranchName(), equalTo("develop"));
        Poller.waitUntil(page.getProductionConfiguration().getBranchName(), equalTo("main"));
        assertEquals("feat/", product.getPageBinder().bind(BranchTypeConfigurationField.class, "feature").getPrefix());
        Poller.waitUntilFalse(product.getPageBinder().bind(BranchTypeConfigurationField.class, "hotfix").isEnabled());
    }

    @Test
    public void aRepositoryUsesItsOwnModelOrInheritsTheProjects()
    {
        page.getDevelopmentConfiguration().typeBranchName("develop");
        page.clickSave();
        BranchModelRepositorySettingsPage repository = product.visit(BranchModelRepositorySettingsPage.class, key,
                "modelled");
        // Without a model of its own, the repository shows the project's development branch,
        // "develop", saved just above.
        Poller.waitUntil(repository.getDevelopmentConfiguration().getBranchName(), equalTo("develop"));

        repository.useCustom().getDevelopmentConfiguration().typeBranchName("next");
        repository = repository.clickSave();
        Poller.waitUntil(repository.getDevelopmentConfiguration().getBranchName(), equalTo("next"));
        // now() reads the condition once, without polling; the wait above has already seen the
        // saved page.
        assertFalse(repository.isInheriting().now());

        // Switching back to inherit and saving drops the repository's "next", so the project's
        // "develop" shows again.
        repository = repository.useInherit().clickSave();
        Poller.waitUntil(repository.getDevelopmentConfiguration().getBranchName(), equalTo("develop"));
    }

    @Test
    public void aRestrictedProjectLocksItsRepositoriesToItsModel()
    {
        page.setRestriction(true);
        page = page.clickSaveWithNewRestriction();
        Poller.waitUntilTrue(page.isRestricted());

        BranchModelRepositorySettingsPage repository = product.visit(BranchModelRepositorySettingsPage.class, key,
                "modelled");
        Poller.waitUntilTrue(repository.isRestricted());
        // A restricted project's repository is expected to inherit rather than keep a model of its
        // own.
        assertTrue(repository.isInheriting().now());
    }

    @Test
    public void anEnabledBranchTypeNeedsAPrefix()
    {
        BranchTypeConfigurationField bugfix = product.getPageBinder().bind(BranchTypeConfigurationField.class, "bugfix");
        bugfix.enable().setPrefix("");
        page.clickSave();

        Poller.waitUntilTrue(Conditions.forSupplier(bugfix::hasError));
        assertEquals("Enter a prefix for the branches of this type.", bugfix.getError());
        // The refused save leaves the type's configured box checked, so the entered state is kept
        // alongside the error.
        assertTrue(bugfix.isConfiguredChecked());
    }
}
