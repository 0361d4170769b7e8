package com.atlassian.webdriver.applinks.component;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.applinks.ApplinksTestBase;
import com.atlassian.webdriver.applinks.component.v2.ConfigureUrlDialog;
import com.atlassian.webdriver.applinks.component.v2.CreateNonUalDialog;
import com.atlassian.webdriver.applinks.component.v3.CreateNewLinkDialog;
import com.atlassian.webdriver.applinks.component.v3.CreateNewLinkSelectorDialog;
import com.atlassian.webdriver.applinks.page.v2.ListApplicationLinkPage;
import com.atlassian.webdriver.applinks.page.v3.ListAccessLevelApplicationLinksPage;

import java.io.IOException;

import org.junit.Test;

import standin.Store;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.Assert.assertEquals;

public class CreateLinkTest extends ApplinksTestBase
{
    @Test
    public void v2WizardCorrectsTheUrlAndCreatesANonUalLink() throws IOException
    {
        ListApplicationLinkPage list = logInTo(2, ListApplicationLinkPage.class);
        assertEquals("0 application links", list.getPageInfo());

        ConfigureUrlDialog configure = list.setApplicationUrl(unreachableUrl()).clickCreateNewLinkAndOpenConfigureUrlDialog();
        assertThat(configure.getWarning(), startsWith("No response was received"));
        configure.setCorrectedUrl(host.getBaseUrl());
        CreateNonUalDialog dialog = fillIn(configure.clickContinueAndOpenNonUalDialog(), "Build server");
        dialog.clickContinueToCreateNonUalLink().clickClose();

        assertEquals("1 application link", product.getPageBinder().bind(ListApplicationLinkPage.class).getPageInfo());
        Store.Applink applink = store().getApplinks().get(0);
        assertEquals(host.getBaseUrl(), applink.getRpcUrl());
        assertEquals("key", applink.getOutgoingOAuth().get("consumerKey"));
    }

    @Test
    public void anEmptyUrlFieldIsRefusedAndTheFormKeepsItsValues()
    {
        ListApplicationLinkPage list = logInTo(2, ListApplicationLinkPage.class);
        CreateNonUalDialog dialog = fillIn(list.setApplicationUrl(host.getBaseUrl()).clickCreateNewLinkAndOpenNonUalDialog(),
                "Build server").setAuthorizeUrl("");

        assertEquals("Authorize URL is required.", dialog.clickContinueExpectingAnError().getHeadlineError());
        assertEquals("key", dialog.getConsumerKey());
        assertEquals("http://build.example.com/access", dialog.getAccessTokenUrl());
        assertEquals(0, store().getApplinks().size());
    }

    @Test
    public void v3DialogCreatesALinkThatIsListed()
    {
        ListAccessLevelApplicationLinksPage list = logInTo(3, ListAccessLevelApplicationLinksPage.class);
        CreateNewLinkDialog create = product.getPageBinder().bind(CreateNewLinkSelectorDialog.class).openCreateNewLinkDialog();

        fillIn(create.setApplicationUrl(host.getBaseUrl()).clickCreateNewLinkAndOpenNonUalDialog(), "Tracker")
                .clickContinueToCreateNonUalLink().clickClose();

        list.getApplinkRow(id(store().getApplinks().get(0)));
        assertEquals("Tracker", store().getApplinks().get(0).getName());
    }

    @Test
    public void onlyAnExternalApplicationTakesADirection()
    {
        logInTo(3, ListAccessLevelApplicationLinksPage.class);
        CreateNewLinkDialog create = product.getPageBinder().bind(CreateNewLinkSelectorDialog.class).openCreateNewLinkDialog();
        Poller.waitUntilTrue(create.isIncomingDirectionButtonDisabled());

        create.clickExternalApplication();
        Poller.waitUntilTrue(create.isIncomingDirectionButtonEnabled());
        Poller.waitUntilTrue(create.isOutgoingDirectionButtonEnabled());

        create.clickAtlassianApplicationOAuth2();
        Poller.waitUntilTrue(create.isOutgoingDirectionButtonDisabled());
    }

    private static CreateNonUalDialog fillIn(CreateNonUalDialog dialog, String name)
    {
        return dialog.setName(name)
                .setServiceProvider("Build")
                .setConsumerKey("key")
                .setSharedSecret("secret")
                .setRequestTokenUrl("http://build.example.com/request")
                .setAccessTokenUrl("http://build.example.com/access")
                .setAuthorizeUrl("http://build.example.com/authorize");
    }
}
