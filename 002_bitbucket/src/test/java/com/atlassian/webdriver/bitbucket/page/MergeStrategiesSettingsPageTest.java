/*
 * Tests the repository merge strategy settings page against the merge settings the store keeps for
 * a newly added repository. Setup keeps a reference to those stored settings, so tests can check
 * what was saved after the browser submits. This includes checking that a refused submission
 * leaves the settings unchanged.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MergeStrategiesSettingsPageTest extends BrowserTestBase
{
    private static final String KEY = "MRG";

    private Store.MergeSettings saved;
    private RepositoryMergeStrategiesSettingsPage page;

    @Before
    public void seedAndLogIn()
    {
        saved = store().addProject(KEY, "Merging", "").addRepository("merged").getMergeSettings();
        page = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(RepositoryMergeStrategiesSettingsPage.class,
                KEY, "merged");
    }

    @Test
    public void changesStrategiesSummariesAndTemplate()
    {
        page.enableMergeStrategies(Set.of("squash", "ff"));
        page.setDefaultMergeStrategy("squash");
        page.disableMergeStrategies(Set.of("no-ff"));
        page.setCommitSummaries("5");
        page.setCommitMessageTemplateEnabled(true);
        page.setCommitMessageTemplateTitle("Merge {branch}");
        page.setCommitMessageTemplateBody("Reviewed");
        page.clickSave();

        // Binding the page again rereads it after save, so the values checked are the ones shown
        // once saved, with strategies listed in the order ff, then squash.
        page = product.getPageBinder().bind(RepositoryMergeStrategiesSettingsPage.class, KEY, "merged");
        assertEquals(List.of("ff", "squash"), page.getEnabledMergeStrategies());
        assertEquals("squash", page.getDefaultMergeStrategy());
        assertEquals(5, page.getCommitSummaries());
        assertTrue(page.isCommitMessageTemplateEnabled());
        assertEquals("Merge {branch}", page.getCommitMessageTemplateTitle());
        assertEquals("Reviewed", page.getCommitMessageTemplateBody());
    }

    @Test
    public void templateTitleWithoutBodyShowsItsError()
    {
        page.setCommitMessageTemplateEnabled(true);
        page.setCommitMessageTemplateTitle("Title only");
        // The button is clicked directly because this submit is expected to fail and leave the
        // form on screen with its errors.
        page.getSaveButton().click();

        assertTrue(page.getCommitMessageTemplateBodyError().timed().isVisible().byDefaultTimeout());
        assertFalse(page.getCommitMessageTemplateTitleError().isPresent());
        // The store still has the template switched off, because the invalid form was not saved.
        assertFalse(saved.isTemplateEnabled());
    }

    @Test
    public void disablingTheDefaultStrategyIsRefused()
    {
        page.disableMergeStrategies(Set.of("no-ff"));
        page.getSaveButton().click();

        // Turning off no-ff, the page's default strategy, is refused, and the stored enabled set
        // still holds only no-ff.
        assertEquals(List.of("The default merge strategy must be enabled."), page.getErrors());
        assertEquals(Set.of("no-ff"), saved.getEnabled());
    }
}
