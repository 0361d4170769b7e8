/*
 * Browser tests of the setup wizard. Each test moves the store to one setup step, drives the page
 * for that step, and checks both the page's warnings and the step the store then reports. The
 * database test compares a form against the connection the store expects; the settings tests cover
 * a refused license, license generation and field validation; the administrator tests cover
 * account creation, the Jira path and mismatched passwords. finishSetup marks setup DONE after
 * every test, so a test that follows is not left inside the wizard.
 */
package com.atlassian.webdriver.bitbucket.page.setup;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.AboutPage;

import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SetupWizardTest extends BrowserTestBase
{
    @After
    public void finishSetup()
    {
        // An @After method runs even when the test fails, so the store is always left past setup.
        store().setSetupStep(Store.SetupStep.DONE);
    }

    @Test
    public void externalDatabaseConnectsAndLeadsToTheSettings()
    {
        // databaseStep registers port 5432 in the store, so entering 5432 makes the connection
        // succeed and the store advances to SETTINGS.
        SetupSettingsPage settings = databaseStep("5432").clickNext();

        assertTrue(settings.isHere());
        assertEquals(Store.SetupStep.SETTINGS, store().getSetupStep());
    }

    @Test
    public void wrongDatabasePortFailsTheConnection()
    {
        SetupDatabasePage page = databaseStep("5433").clickNextExpectingError();

        // The store expects port 5432, so 5433 cannot connect. The test polls the text of the
        // form's error element until it names localhost:5433, and the step stays at DATABASE.
        Poller.waitUntil(page.getPageForm().find(By.className("error")).timed().getText(),
                Matchers.equalTo("Could not connect to a database at localhost:5433."));
        assertEquals(Store.SetupStep.DATABASE, store().getSetupStep());
    }

    @Test
    public void licenseKeyIsRefusedAndTheSettingsStayOnTheirStep()
    {
        store().setSetupStep(Store.SetupStep.SETTINGS);
        // A title and a base URL are given, so the only warning expected is the one for the
        // license "AAAB-key". clickNext(false) keeps the test on the settings page.
        SetupSettingsPage page = (SetupSettingsPage) product.visit(SetupSettingsPage.class).clickHasKey()
                .enterApplicationTitle("Source").enterBaseURL(host.getBaseUrl()).enterLicense("AAAB-key")
                .clickNext(false);

        assertTrue(page.hasLicenseWarning());
        assertFalse(page.hasApplicationTitleWarning());
        assertEquals(Store.SetupStep.SETTINGS, store().getSetupStep());
    }

    @Test
    public void generatingALicenseYieldsNoKeyAndTheSettingsStayOnTheirStep()
    {
        store().setSetupStep(Store.SetupStep.SETTINGS);
        SetupSettingsPage page = product.visit(SetupSettingsPage.class).enterApplicationTitle("Source")
                .enterBaseURL(host.getBaseUrl()).clickNoKey().clickNoAccount();
        // waitForPageLoad wraps the click because the page loads again. For that reason the check
        // below binds a fresh SetupSettingsPage instead of reusing page.
        page.waitForPageLoad(() -> { page.clickGenerateLicense(); });

        assertTrue(product.getPageBinder().bind(SetupSettingsPage.class).hasLicenseWarning());
        assertEquals(Store.SetupStep.SETTINGS, store().getSetupStep());
    }

    @Test
    public void settingsRefuseABlankTitleAndABaseUrlWithoutScheme()
    {
        store().setSetupStep(Store.SetupStep.SETTINGS);
        // A title of a single space counts as blank, and "localhost:7990" has no scheme, so both
        // fields must show warnings.
        SetupSettingsPage page = (SetupSettingsPage) product.visit(SetupSettingsPage.class)
                .enterApplicationTitle(" ").enterBaseURL("localhost:7990").clickNext(false);

        assertTrue(page.hasApplicationTitleWarning());
        assertTrue(page.hasBaseURLWarning());
    }

    @Test
    public void createdAdministratorLogsIn()
    {
        store().setSetupStep(Store.SetupStep.ADMIN);
        // Password and confirmation are both "secret". After skipping Jira, the new credentials
        // must log in, and the store must show the display name and the SYS_ADMIN grant.
        administratorStep("root", "secret").clickSkipJiraSuccess().login("root", "secret", AboutPage.class);

        assertEquals("root", product.getCurrentUserName());
        assertEquals("Root Admin", store().getUser("root").getDisplayName());
        assertEquals("SYS_ADMIN", store().getGlobalPermissions().getUsers().get("root"));
    }

    @Test
    public void administratorGoesOnToConnectJira()
    {
        store().setSetupStep(Store.SetupStep.ADMIN);
        // The account must already exist, with its full name, once the Jira setup path is taken.
        administratorStep("jira-root", "secret").setupJira();

        assertEquals("Root Admin", store().getUser("jira-root").getDisplayName());
    }

    @Test
    public void administratorPasswordsMustMatch()
    {
        store().setSetupStep(Store.SetupStep.ADMIN);
        // The confirmation "other" does not match "secret", so only the confirmation warning
        // appears and no user is stored.
        SetupAdminUserPage page = administratorStep("owner", "other").clickSkipJiraFail();

        assertTrue(page.hasPasswordConfirmationWarning());
        assertFalse(page.hasUsernameWarning());
        assertNull(store().getUser("owner"));
    }

    private SetupDatabasePage databaseStep(String port)
    {
        // The store's connection must match what the form enters: postgres at localhost:5432,
        // database and user "bitbucket", password "secret".
        store().setExternalDatabase(new Store.Database("postgres", "localhost", 5432, "bitbucket", "bitbucket", "secret"));
        store().setSetupStep(Store.SetupStep.DATABASE);
        // Every field except the port matches the store's connection, so the port alone decides
        // whether connecting succeeds.
        return product.visit(SetupDatabasePage.class).clickExternal().selectPostgres().enterHost("localhost")
                .enterPort(port).enterDatabaseName("bitbucket").enterUsername("bitbucket").enterPassword("secret");
    }

    private SetupAdminUserPage administratorStep(String username, String confirmPassword)
    {
        // The password is always "secret", and only the confirmation varies. The full name "Root
        // Admin" is what the administrator tests read back.
        return product.visit(SetupAdminUserPage.class).setUsername(username).setPassword("secret")
                .setConfirmPassword(confirmPassword).setFullname("Root Admin").setEmail("root@example.com");
    }
}
