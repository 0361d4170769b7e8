/*
 * Drives the link-creation wizards end to end in a browser, against this host and, for links to
 * applications that speak application links, a second remote host. On the v2 list a URL goes into
 * a chain of dialogs, each bound only after the click before it. The tests then check what the
 * dialogs show and what each host's store holds afterwards. Helpers reset the remote host, carry
 * the browser through the log-in on the remote, and fill the non-UAL form with fixed values that
 * some tests read back.
 */
package com.atlassian.webdriver.applinks.component;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.applinks.ApplinksTestBase;
import com.atlassian.webdriver.applinks.component.v2.ConfigureUrlDialog;
import com.atlassian.webdriver.applinks.component.v2.CreateNonUalDialog;
import com.atlassian.webdriver.applinks.component.v2.CreateUalDialog;
import com.atlassian.webdriver.applinks.component.v2.IncompatibleApplinksVersionDialog;
import com.atlassian.webdriver.applinks.component.v2.InformationDialog;
import com.atlassian.webdriver.applinks.component.v2.PauseDialog;
import com.atlassian.webdriver.applinks.component.v3.CreateNewLinkDialog;
import com.atlassian.webdriver.applinks.component.v3.CreateNewLinkSelectorDialog;
import com.atlassian.webdriver.applinks.page.v2.ListApplicationLinkPage;
import com.atlassian.webdriver.applinks.page.v3.ListAccessLevelApplicationLinksPage;
import com.atlassian.webdriver.bitbucket.BitbucketTestedProduct;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

import standin.HostServer;
import standin.Store;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.Assert.assertEquals;

public class CreateLinkTest extends ApplinksTestBase
{
    /**
     * Back on this host, whose cookies the next test clears, and off a pause dialog about to leave.
     */
    @After
    public void comeBack()
    {
        product.getTester().getDriver().get(nonUalUrl());
    }

    @Test
    public void aUalLinkIsCreatedHereAndBackOnTheRemoteApplication()
    {
        HostServer remote = remote();
        // The pause dialog is kept from before the trip to the remote host and is reused below to
        // follow the redirect back here.
        PauseDialog pause = linkToAndLogInOn(remote);
        // This create dialog is the one on the remote after log-in; continuing there is what gives
        // the remote store its link back to this host, checked at the end.
        product.getPageBinder().bind(CreateUalDialog.class).clickContinue();
        pause.handleRedirectionToRemoteApplication(host.getBaseUrl());

        // Waits for the create dialog to close before reading the list, then requires one link
        // each way: this host's points at the remote, and the remote's points back here.
        Poller.waitUntilFalse(product.getPageBinder().bind(CreateUalDialog.class).isAt());
        assertEquals("1 application link", product.getPageBinder().bind(ListApplicationLinkPage.class).getPageInfo());
        assertEquals(remote.getBaseUrl(), store().getApplinks().get(0).getRpcUrl());
        assertEquals(host.getBaseUrl(), remote.getStore().getApplinks().get(0).getRpcUrl());
    }

    @Test
    public void theRemoteApplicationLinkedBackAlreadyIsNotLinkedBackTwice()
    {
        HostServer remote = remote();
        // Seeding the remote with a link back to this host makes creation end in an information
        // dialog; the remote's count of one shows no second link was added.
        remote.getStore().addApplink("Git server", "git", host.getBaseUrl());
        linkToAndLogInOn(remote);

        product.getPageBinder().bind(InformationDialog.class).clickCancel();
        assertEquals(1, remote.getStore().getApplinks().size());
    }

    @Test
    public void aUrlOtherThanTheOneTheApplicationReportsIsConfirmed()
    {
        HostServer remote = remote();
        ListApplicationLinkPage list = logInTo(2, ListApplicationLinkPage.class);

        list.setApplicationUrl(remote.getBaseUrl().replace("localhost", "127.0.0.1")).clickCreateNewLinkAndOpenConfirmUrlDialog()
                .clickContinueAndOpenCreateUalDialog().clickContinue();

        Poller.waitUntilTrue(product.getPageBinder().bind(PauseDialog.class).isAt());
        assertEquals(remote.getBaseUrl(), store().getApplinks().get(0).getRpcUrl());
    }

    @Test
    public void anApplicationOnAnOlderVersionIsRefusedWithALinkToIt()
    {
        HostServer remote = remote();
        // An applinks version setting of 3 on the remote sends creation to the error dialog;
        // remote() removes the setting again when a later test starts it.
        remote.getStore().setSetting("applinks.version", "3");
        logInTo(2, ListApplicationLinkPage.class).setApplicationUrl(remote.getBaseUrl()).clickCreateNewLinkAndOpenErrorDialog();

        IncompatibleApplinksVersionDialog dialog = product.getPageBinder().bind(IncompatibleApplinksVersionDialog.class);
        dialog.clickRedirectToRemoteApp();

        // Waits on the browser URL because the click leaves this host; the empty store shows that
        // the refusal created nothing.
        Poller.waitUntil(dialog.currentUrl(), startsWith(remote.getBaseUrl()));
        assertThat(store().getApplinks(), empty());
    }

    @Test
    public void v2WizardCorrectsTheUrlAndCreatesANonUalLink() throws IOException
    {
        ListApplicationLinkPage list = logInTo(2, ListApplicationLinkPage.class);
        assertEquals("0 application links", list.getPageInfo());

        // unreachableUrl names a port that was just freed, so the wizard gets no response and
        // warns. The corrected URL answers without speaking application links, which leads to the
        // non-UAL dialog.
        ConfigureUrlDialog configure = list.setApplicationUrl(unreachableUrl()).clickCreateNewLinkAndOpenConfigureUrlDialog();
        assertThat(configure.getWarning(), startsWith("No response was received"));
        configure.setCorrectedUrl(nonUalUrl());
        CreateNonUalDialog dialog = fillIn(configure.clickContinueAndOpenNonUalDialog(), "Build server");
        dialog.clickContinueToCreateNonUalLink().clickClose();

        assertEquals("1 application link", product.getPageBinder().bind(ListApplicationLinkPage.class).getPageInfo());
        Store.Applink applink = store().getApplinks().get(0);
        assertEquals(nonUalUrl(), applink.getRpcUrl());
        // The consumer key is the one fillIn typed, which shows the outgoing OAuth fields were
        // stored with the link.
        assertEquals("key", applink.getOutgoingOAuth().get("consumerKey"));
    }

    @Test
    public void anEmptyUrlFieldIsRefusedAndTheFormKeepsItsValues()
    {
        ListApplicationLinkPage list = logInTo(2, ListApplicationLinkPage.class);
        // Clearing only the authorize URL after fillIn leaves every other field valid, so the
        // single headline error concerns that field.
        CreateNonUalDialog dialog = fillIn(list.setApplicationUrl(nonUalUrl()).clickCreateNewLinkAndOpenNonUalDialog(),
                "Build server").setAuthorizeUrl("");

        assertEquals("Authorize URL is required.", dialog.clickContinueExpectingAnError().getHeadlineError());
        assertEquals("key", dialog.getConsumerKey());
        // The other fields keep the values fillIn typed, and the store stays empty because the
        // error stopped creation.
        assertEquals("http://build.example.com/access", dialog.getAccessTokenUrl());
        assertEquals(0, store().getApplinks().size());
    }

    @Test
    public void v3DialogCreatesALinkThatIsListed()
    {
        ListAccessLevelApplicationLinksPage list = logInTo(3, ListAccessLevelApplicationLinksPage.class);
        // On the v3 list, creation opens through a selector dialog rather than through a URL field
        // on the page.
        CreateNewLinkDialog create = product.getPageBinder().bind(CreateNewLinkSelectorDialog.class).openCreateNewLinkDialog();

        fillIn(create.setApplicationUrl(nonUalUrl()).clickCreateNewLinkAndOpenNonUalDialog(), "Tracker")
                .clickContinueToCreateNonUalLink().clickClose();

        // getApplinkRow polls until a row with the stored link's id appears, so this line fails by
        // timeout if the new link is not listed.
        list.getApplinkRow(id(store().getApplinks().get(0)));
        assertEquals("Tracker", store().getApplinks().get(0).getName());
    }

    @Test
    public void onlyAnExternalApplicationTakesADirection()
    {
        logInTo(3, ListAccessLevelApplicationLinksPage.class);
        CreateNewLinkDialog create = product.getPageBinder().bind(CreateNewLinkSelectorDialog.class).openCreateNewLinkDialog();
        // Before any application type is picked, the incoming direction is disabled. An external
        // application enables both directions, and Atlassian OAuth 2 disables the outgoing one
        // again.
        Poller.waitUntilTrue(create.isIncomingDirectionButtonDisabled());

        create.clickExternalApplication();
        Poller.waitUntilTrue(create.isIncomingDirectionButtonEnabled());
        Poller.waitUntilTrue(create.isOutgoingDirectionButtonEnabled());

        create.clickAtlassianApplicationOAuth2();
        Poller.waitUntilTrue(create.isOutgoingDirectionButtonDisabled());
    }

    /**
     * @return the other host, an application that speaks application links, with no links and logged out
     */
    private static HostServer remote()
    {
        // Clears whatever earlier tests left on the remote: its browser session by logging out,
        // its links and its applinks version setting. The base class's removeLinks only cleans
        // this host's store.
        HostServer remote = HostServer.startRemote(BitbucketTestedProduct.class);
        product.getTester().getDriver().get(remote.getBaseUrl() + "/logout");
        remote.getStore().getApplinks().forEach(applink -> remote.getStore().removeApplink(applink.getId()));
        remote.getStore().removeSetting("applinks.version");
        return remote;
    }

    /**
     * Links this host to the remote, which sends the browser to log in there before it links back.
     */
    private static PauseDialog linkToAndLogInOn(HostServer remote)
    {
        // Continuing sends the browser to the remote host and the pause dialog follows that
        // redirect. The remote's log-in page, already shown, is then bound rather than visited,
        // and logging in lands on the remote's v3 list.
        logInTo(2, ListApplicationLinkPage.class).setApplicationUrl(remote.getBaseUrl()).clickCreateNewLinkAndOpenDialog().clickContinue();
        PauseDialog pause = product.getPageBinder().bind(PauseDialog.class);
        pause.handleRedirectionToRemoteApplication(remote.getBaseUrl());
        product.getPageBinder().bind(BitbucketLoginPage.class, false).loginAsSysAdmin(ListAccessLevelApplicationLinksPage.class);
        return pause;
    }

    private static CreateNonUalDialog fillIn(CreateNonUalDialog dialog, String name)
    {
        // anEmptyUrlFieldIsRefusedAndTheFormKeepsItsValues and
        // v2WizardCorrectsTheUrlAndCreatesANonUalLink read back the consumer key and access token
        // URL, so changing these values means changing those assertions too.
        return dialog.setName(name)
                .setServiceProvider("Build")
                .setConsumerKey("key")
                .setSharedSecret("secret")
                .setRequestTokenUrl("http://build.example.com/request")
                .setAccessTokenUrl("http://build.example.com/access")
                .setAuthorizeUrl("http://build.example.com/authorize");
    }
}
