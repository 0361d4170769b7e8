/*
 * Returns the host's setup to the settings step with a list of crossgrade apps, submits the
 * settings form with a license, and checks the warning dialog that follows. One test reads the app
 * list, closes it and cancels the dialog. The other confirms the dialog and finds setup still on
 * the settings step, with a license warning. After each test the setup is marked done and the app
 * list cleared.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.setup.SetupSettingsPage;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import standin.Store;

import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LicenseCrossgradeWarningTest extends BrowserTestBase
{
    @After
    public void finishSetup()
    {
        // Runs after each test even when it fails, so later tests of this class meet a finished
        // setup with no crossgrade apps.
        store().setSetupStep(Store.SetupStep.DONE);
        store().setCrossgradeApps(List.of());
    }

    @Test
    public void warningListsTheAppsAndIsDismissed()
    {
        store().setSetupStep(Store.SetupStep.SETTINGS);
        store().setCrossgradeApps(List.of("Charts", "Diagrams"));
        product.visit(SetupSettingsPage.class).clickHasKey().enterApplicationTitle("Source")
                .enterBaseURL(host.getBaseUrl()).enterLicense("AAAB-key").clickNext(false);

        LicenseCrossgradeWarningDialog dialog = product.getPageBinder().bind(LicenseCrossgradeWarningDialog.class);
        Poller.waitUntilTrue(dialog.isOpen());
        LicenseCrossgradeWarningDialog.AppListPage apps = dialog.showApps();
        Poller.waitUntil(apps.getAppListItemsTexts(), is(List.of("Charts", "Diagrams")));
        assertEquals("Apps to crossgrade", apps.getHeaderText().now());

        dialog = apps.closeWindow();
        dialog.clickCancel();
        assertFalse(dialog.isOpen().now());
    }

    @Test
    public void confirmedWarningLeavesTheLicenseRefused()
    {
        store().setSetupStep(Store.SetupStep.SETTINGS);
        store().setCrossgradeApps(List.of("Charts"));
        product.visit(SetupSettingsPage.class).clickHasKey().enterApplicationTitle("Source")
                .enterBaseURL(host.getBaseUrl()).enterLicense("AAAB-key").clickNext(false);

        // The main action confirms the warning; the assertions below show the license is then
        // refused and the step stays at SETTINGS.
        product.getPageBinder().bind(LicenseCrossgradeWarningDialog.class).clickMainAction();

        assertTrue(product.getPageBinder().bind(SetupSettingsPage.class).hasLicenseWarning());
        assertEquals(Store.SetupStep.SETTINGS, store().getSetupStep());
    }
}
