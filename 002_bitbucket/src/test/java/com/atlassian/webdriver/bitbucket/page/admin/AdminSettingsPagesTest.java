/*
 * Browser tests that log in as system admin and drive Bitbucket's global admin pages through page
 * objects: web sudo, analytics, authentication, avatars, the announcement banner, monitoring,
 * navigator links, mail, server, search and pull request template settings. Most tests change a
 * setting in the browser, then visit the page again to check that it was kept, and often also read
 * the value from store(). The before-hook always starts on the About page as admin. Tests that
 * change shared settings either reset them in a finally block or rely on the after-hook that turns
 * public sign-up off.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.binder.PageBindingWaitException;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.AboutPage;
import com.atlassian.webdriver.bitbucket.page.AnnouncementAdminBannerPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.ProjectListPage;
import com.atlassian.webdriver.bitbucket.page.admin.monitoring.MonitoringSettingsPage;
import com.atlassian.webdriver.bitbucket.page.admin.pullrequesttemplate.PullRequestTemplateAdminPage;
import com.atlassian.webdriver.bitbucket.page.search.SearchSettingsPage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AdminSettingsPagesTest extends BrowserTestBase
{
    /**
     * Each test starts logged in as system admin on the About page, so the visits below need no
     * login of their own.
     */
    @Before
    public void logInAsAdmin()
    {
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(AboutPage.class);
    }

    /**
     * Resets public sign-up after every test; authenticationRefusesAnAttemptCountThatIsNoNumber
     * asserts that sign-up is still off, which holds only if an earlier test that switched it on
     * has been undone.
     */
    @After
    public void disableSignUp()
    {
        store().setSignUpEnabled(false);
    }

    @Test
    public void webSudoRefusesAWrongPasswordAndLetsTheRightOneThrough()
    {
        // Sets the page-load timeout property to 2000 for the wrong-password attempt only, so that
        // the binding which is expected to fail gives up sooner.
        System.setProperty("timeout.page_load", "2000");
        try
        {
            // The second argument is the password given to web sudo; with "wrong" the browser
            // stays on the web sudo form, so binding the avatar page must throw.
            product.visit(AvatarSettingsPage.class, "wrong");
            fail("bound the page after a wrong password");
        }
        catch (PageBindingWaitException expected)
        {
            // The browser's URL still ending in /websudo shows that the wrong password was refused
            // and nothing went on to the settings page.
            assertThat(product.getTester().getDriver().getCurrentUrl(), endsWith("/websudo"));
        }
        finally
        {
            // Cleared in finally so that the shortened timeout never leaks into the rest of the
            // test or later tests, even when the assertion fails.
            System.clearProperty("timeout.page_load");
        }

        // With the right password the same visit binds, and the header's web sudo banner confirms
        // an elevated session.
        AvatarSettingsPage page = product.visit(AvatarSettingsPage.class, "admin");

        assertTrue(page.isHere());
        assertTrue(page.getHeader().getWebSudoBanner().isShowing());
    }

    @Test
    public void analyticsSettingIsSaved()
    {
        // Assumes analytics starts enabled; each visit binds a fresh page, so the second read
        // shows what the server kept, not what the form holds.
        assertTrue(product.visit(AnalyticsSettingsPage.class).isAnalyticsEnabled());

        product.visit(AnalyticsSettingsPage.class).setAnalyticsEnabled(false).clickSave();
        assertFalse(product.visit(AnalyticsSettingsPage.class).isAnalyticsEnabled());
    }

    @Test
    public void publicSignUpAndCaptchaAreSaved()
    {
        // Turns sign-up on with captcha off and an attempt limit of "3"; the values are read back
        // both from a fresh page and from store().
        product.visit(AuthenticationPage.class).setPublicSignUp(true).setCaptchaOnSignUp(false)
                .setMaxCaptchaAttempts("3").clickSave();

        AuthenticationPage page = product.visit(AuthenticationPage.class);
        assertTrue(page.isPublicSignUp());
        assertFalse(page.isCaptchaOnSignUp());
        assertEquals("3", page.getMaxCaptchaAttempts());
        assertTrue(store().isSignUpEnabled());
        // Cancel must lead to a page that reports isHere, i.e. it navigates away without error.
        assertTrue(page.clickCancel().isHere());
    }

    @Test
    public void authenticationRefusesAnAttemptCountThatIsNoNumber()
    {
        // "many" is not a number, so the save is refused even though public sign-up was ticked in
        // the same form.
        AuthenticationPage page = product.visit(AuthenticationPage.class).setPublicSignUp(true)
                .setMaxCaptchaAttempts("many").clickSave();

        // Waits for validation errors to appear before asserting, since they show up only after
        // the save round trip.
        Poller.waitUntilTrue(Conditions.forSupplier(() -> !page.getFieldsWithErrors().isEmpty()));
        assertThat(page.getFieldsWithErrors(), contains("maxCaptchaAttempts"));
        // The refused save must not have switched sign-up on; the after-hook guarantees it was off
        // before this test.
        assertFalse(store().isSignUpEnabled());
    }

    @Test
    public void gravatarSettingIsSaved()
    {
        product.visit(AvatarSettingsPage.class).setGravatarEnabled(false).clickSave();
        assertFalse(product.visit(AvatarSettingsPage.class).isGravatarEnabled());
    }

    @Test
    public void announcementBannerShowsItsPreviewAndIsSaved()
    {
        AnnouncementAdminBannerPage page = product.visit(AnnouncementAdminBannerPage.class);
        page.setEnabled(true);
        page.setAudience("AUTHENTICATED");
        page.setMessage("Down <b>tonight</b>");
        // The preview escapes markup: "Down <b>tonight</b>" is shown as "<p>Down
        // &lt;b&gt;tonight&lt;/b&gt;</p>", so the tags appear as text instead of bold.
        Poller.waitUntil(page.getPreviewHtml(), equalTo("<p>Down &lt;b&gt;tonight&lt;/b&gt;</p>"));
        // Typing into the message must leave keyboard focus in the textarea.
        assertEquals("textarea", product.getTester().getDriver().switchTo().activeElement().getTagName());
        page.clickSaveButton();
        // The save is confirmed by polling store() until the raw message, tags included, is
        // stored; the "" default covers the time before the setting exists.
        Poller.waitUntilTrue(Conditions.forSupplier(() -> "Down <b>tonight</b>".equals(store().getSetting("banner.message", ""))));

        page = product.visit(AnnouncementAdminBannerPage.class);
        assertTrue(page.getEnabled());
        assertEquals("AUTHENTICATED", page.getAudience());
        assertEquals("Down <b>tonight</b>", page.getMessage());
    }

    @Test
    public void monitoringToggleIsSaved()
    {
        // One click on the JMX toggle; after a fresh visit only JMX reports aria-pressed "true"
        // while IPD stays "false", so the toggles are saved independently.
        product.visit(MonitoringSettingsPage.class).getJmxToggle().click();

        MonitoringSettingsPage page = product.visit(MonitoringSettingsPage.class);
        assertEquals("true", page.getJmxToggle().getAttribute("aria-pressed"));
        assertEquals("false", page.getIpdToggle().getAttribute("aria-pressed"));
    }

    @Test
    public void navigatorLinksAreAddedAndDeleted()
    {
        NavLinksPage page = product.visit(NavLinksPage.class);
        page.addNavLink("Wiki", "https://wiki.example.com");
        page.addNavLink("Docs", "https://docs.example.com");

        // Links come back as name and URL pairs in the order they were added, Wiki before Docs.
        assertEquals(List.of(List.of("Wiki", "https://wiki.example.com"), List.of("Docs", "https://docs.example.com")),
                product.visit(NavLinksPage.class).getNavLinks());

        // Deletes through the first page object; afterwards store() must hold only the Docs link.
        page.deleteNavLink("Wiki");
        assertFalse(page.hasNavLink("Wiki"));
        assertEquals(Map.of("Docs", "https://docs.example.com"), store().getNavLinks());
    }

    @Test
    public void jiraCloudTitleAndUserDirectoryHelpLinkAreRead()
    {
        assertEquals("Jira Cloud", product.visit(JiraCloudIntegrationPage.class).getTitle().getText());

        // Loads the user directory page by URL and then binds to it, instead of visiting, because
        // the browser is already on it.
        product.getTester().getDriver().get(host.getBaseUrl() + "/admin/user-directories");
        UserDirectorySettingsPage directories = product.getPageBinder().bind(UserDirectorySettingsPage.class);
        assertEquals("Help on user directories", directories.getHelpLinkTitle());
        // Only the end of the help link is checked, so the base URL in front of it does not
        // matter.
        assertThat(directories.getHelpLinkURL(), endsWith("/help/user-directories"));
    }

    @Test
    public void mailServerIsSavedSendsATestMailAndIsDeleted()
    {
        // Saves hostname, port and sender address, then reads them back from a freshly visited
        // page.
        product.visit(MailServerConfigPage.class).setHostname("mail.example.com").setPort("25")
                .setServerEmailAddress("server@example.com").clickSave();

        MailServerConfigPage page = product.visit(MailServerConfigPage.class);
        assertEquals("mail.example.com", page.getHostname());
        assertEquals("25", page.getPort());

        // Sending a test mail must show the success message and add the recipient to the mails
        // that store() records.
        page.setTestAddress("ops@example.com").clickTest();
        assertEquals("A test mail was sent to ops@example.com.", page.getTestSuccessMessage());
        assertThat(store().getSentMails(), hasItem("ops@example.com"));

        // After deleting and confirming, the hostname field is empty.
        page.clickDelete().clickDeleteConfirm();
        assertEquals("The mail server settings were deleted.", page.getDeletedMessage());
        assertEquals("", page.getHostname());
    }

    @Test
    public void mailServerRefusesABadPortAndAUserWithoutPassword()
    {
        // Port 99999 is above the highest TCP port, 65535, and a username is given with an empty
        // password, so exactly two fields must fail.
        MailServerConfigPage page = product.visit(MailServerConfigPage.class).setHostname("mail.example.com")
                .setPort("99999").setServerEmailAddress("server@example.com").setUsername("mailer").setPassword("")
                .clickSave();

        // Waits until both errors are on the page; contains then also requires the order port
        // before password.
        Poller.waitUntilTrue(Conditions.forSupplier(() -> page.getFieldsWithErrors().size() == 2));
        assertThat(page.getFieldsWithErrors(), contains("port", "password"));
        assertEquals("Enter the password of this user.", page.getPasswordError());
    }

    @Test
    public void serverSettingsAreSavedWithTheirFragmentsAndTimeZone()
    {
        // Sets the title and base URL and unticks HTTP SCM on one form before any save.
        ServerSettingsPage page = product.visit(ServerSettingsPage.class).setApplicationTitle("Code")
                .setBaseUrl("https://code.example.com").checkHttpScmCheckbox(false);
        // Toggling assumes Git LFS and SSH start disabled, since both are expected to be enabled
        // after the save.
        page.getGitLfsFormFragment().toggleEnabled();
        page.getSshFormFragment().toggleEnabled().setPort(7998).setBaseUrl("ssh://code.example.com:7998");
        page.getTimeZoneSelector().setTimeZone(ZoneId.of("Europe/Paris"));
        // clickSave returns the page bound after the reload, so the reads below come from what the
        // server kept.
        page = page.clickSave();

        assertEquals("Code", page.getApplicationTitle());
        assertEquals("https://code.example.com", page.getBaseUrl());
        assertFalse(page.isHttpScmEnabled());
        assertTrue(page.getGitLfsFormFragment().isEnabled());
        SshAdminFormFragment ssh = page.getSshFormFragment();
        assertTrue(ssh.isEnabled());
        assertTrue(ssh.isKeyAccessEnabled());
        assertEquals("7998", ssh.getPort());
        assertEquals("ssh://code.example.com:7998", ssh.getBaseUrl());
        assertEquals(Optional.of(ZoneId.of("Europe/Paris")), page.getTimeZoneSelector().getTimeZone());

        // Clearing the time zone and saving again must leave no zone at all, i.e. Optional.empty,
        // rather than a default one.
        page.getTimeZoneSelector().clearTimeZone();
        assertEquals(Optional.empty(), page.clickSave().getTimeZoneSelector().getTimeZone());
    }

    @Test
    public void serverSettingsRefuseABaseUrlThatIsNotAbsolute()
    {
        // Keeps the stored base URL from before the save so that it can be compared afterwards; ""
        // stands in if none is set.
        String saved = store().getSetting("baseUrl", "");
        // "code.example.com" has no scheme, so it is not an absolute URL and the save is refused.
        ServerSettingsPage page = product.visit(ServerSettingsPage.class).setBaseUrl("code.example.com").clickSave();

        Poller.waitUntilTrue(Conditions.forSupplier(() -> !page.getFieldsWithErrors().isEmpty()));
        assertThat(page.getFieldsWithErrors(), contains("baseUrl"));
        // The form keeps the rejected input for correction while store() still holds the earlier
        // value.
        assertEquals("code.example.com", page.getBaseUrl());
        assertEquals(saved, store().getSetting("baseUrl", ""));
    }

    @Test
    public void searchServerConnectionIsTestedAndSaved()
    {
        // Points the search URL at the test host's own base URL, so the connection test reaches a
        // running server and succeeds.
        SearchSettingsPage page = product.visit(SearchSettingsPage.class).setSearchBaseUrl(host.getBaseUrl());
        assertEquals("Connection successful.", page.clickTestConnectionButton().getText());

        assertEquals("Search server settings saved.", page.setBasicAuth("search", "secret").clickSave().getTitle());
        // The status is polled because it becomes "Connected" only after the save has been
        // processed.
        Poller.waitUntilEquals("Connected", page.getConnectionstatus());
        assertEquals(host.getBaseUrl(), store().getSetting("search.url", ""));
    }

    @Test
    public void searchServerRefusesAClosedPortAndBasicAuthWithoutPassword() throws IOException
    {
        int closedPort;
        // Port 0 lets the OS pick a free loopback port; the socket is closed when the try block
        // ends, so nothing should be listening on that port afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closedPort = socket.getLocalPort();
        }
        SearchSettingsPage page = product.visit(SearchSettingsPage.class).setSearchBaseUrl("http://localhost:" + closedPort);
        assertEquals("Could not connect to the search server.", page.clickTestConnectionButton().getText());

        // Basic auth with an empty password together with the unreachable URL must be refused with
        // the "Not saved" title.
        assertEquals("Not saved: check the URL and the credentials.", page.setBasicAuth("search", "").clickSave().getTitle());
    }

    @Test
    public void searchSettingsFixedByTheConfigurationFileCannotBeChanged()
    {
        // Marks the search settings as fixed by the configuration file; the finally block resets
        // this so later search tests get an editable form.
        store().setSetting("search.configFile", "true");
        try
        {
            SearchSettingsPage page = product.visit(SearchSettingsPage.class);
            assertTrue(page.isFormDisabled());
            assertThat(page.getDisabledInfoMessage(), endsWith("configuration file."));
        }
        finally
        {
            store().setSetting("search.configFile", "false");
        }
    }

    @Test
    public void projectPullRequestTemplateIsSaved()
    {
        // A fresh project with key TPL, whose template settings start disabled.
        store().addProject("TPL", "Templates", "");
        String url = "/projects/TPL/settings/pull-request-template";
        PullRequestTemplateAdminPage page = product.visit(PullRequestTemplateAdminPage.class, url);
        assertTrue(page.isDescriptionDisabled());
        // Enabling the template must make the description editable at once, before any submit.
        assertFalse(page.enable(true).isDescriptionDisabled());
        page.enterDescription("## Checklist").submit();

        // The second visit uses an absolute URL built from host.getBaseUrl(), so visit accepts
        // either form.
        page = product.visit(PullRequestTemplateAdminPage.class, host.getBaseUrl() + url);
        assertTrue(page.isEnabled());
        assertFalse(page.isDescriptionDisabled());
        assertEquals("## Checklist", page.getDescription());
    }

    @Test
    public void repositoryTakesItsProjectsPullRequestTemplateUntilItHasItsOwn()
    {
        // The repository is added to project INH and, at first, takes its template from the
        // project settings written to store() below.
        store().addProject("INH", "Inheriting", "").addRepository("Service");
        store().setSetting("template.INH.behaviour", "CUSTOM");
        store().setSetting("template.INH.description", "From the project");
        String url = "/projects/INH/repos/service/settings/pull-request-template";
        PullRequestTemplateAdminPage page = product.visit(PullRequestTemplateAdminPage.class, url);
        // While the repository inherits, its behaviour controls are disabled and it shows the
        // project's description.
        assertTrue(page.isTemplateBehaviourDisabled());
        assertEquals("From the project", page.getDescription());

        // Stops inheriting; the repository then has its own template, which is disabled and empty
        // until set.
        page.inherit(false).submit();
        page = product.visit(PullRequestTemplateAdminPage.class, url);
        assertFalse(page.isTemplateBehaviourDisabled());
        assertFalse(page.isEnabled());
        assertEquals("", page.getDescription());
    }

    @Test
    public void adminHomeIsReachedFromTheProjectListAfterWebSudo()
    {
        // Going to admin from the project list passes web sudo, which the header banner confirms.
        AdminHomePage page = product.visit(ProjectListPage.class).clickAdmin();

        assertTrue(page.isHere());
        assertTrue(page.getHeader().getWebSudoBanner().isShowing());
        // Visiting the generic pageobjects AdminHomePage type must yield this package's
        // AdminHomePage, so the product binds the Bitbucket page for that type.
        assertTrue(product.visit(com.atlassian.pageobjects.page.AdminHomePage.class) instanceof AdminHomePage);
    }
}
