/*
 * Browser tests for OAuth 2 application links to an external application, checking both what the
 * pages show and what store() holds afterwards. The three creation tests start from createDialog,
 * which logs in, enters the application URL and picks an external application, then choose the
 * incoming or outgoing direction themselves. The editing test instead seeds store() with a link
 * and its incoming settings before logging in, so the list page already has a link to edit.
 */
package com.atlassian.webdriver.applinks.page.oauth2;

import com.atlassian.webdriver.applinks.ApplinksTestBase;
import com.atlassian.webdriver.applinks.component.v3.CreateNewLinkDialog;
import com.atlassian.webdriver.applinks.component.v3.CreateNewLinkSelectorDialog;
import com.atlassian.webdriver.applinks.page.oauth2.incoming.OAuth2CreateIncomingLinkDialog;
import com.atlassian.webdriver.applinks.page.oauth2.incoming.OAuth2ViewCredentialsDialogue;
import com.atlassian.webdriver.applinks.page.oauth2.outgoing.OAuth2CreateOutgoingLinkDialogue;

import java.util.List;

import org.junit.Test;

import standin.Store;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.Assert.assertEquals;

public class OAuth2LinksTest extends ApplinksTestBase
{
    /**
     * Redirect URI given to incoming links; the edit test also seeds it and expects the dialog to
     * show it back.
     */
    private static final String REDIRECT = "http://ci.example.com/oauth/callback";

    @Test
    public void anIncomingLinkShowsItsCredentials()
    {
        OAuth2CreateIncomingLinkDialog dialog = createDialog().clickIncomingDirection()
                .clickCreateNewLinkAndOpenOAuth2CreateIncomingLinkDialog();
        dialog.setRedirectUri(REDIRECT);
        dialog.selectScope("REPO_READ");
        assertEquals("REPO_READ", dialog.getSelectedScope());

        OAuth2ViewCredentialsDialogue credentials = dialog.submitForm(OAuth2ViewCredentialsDialogue.class);

        // Takes the first stored link, which assumes the submit just made is the only link in the
        // store.
        Store.Applink applink = store().getApplinks().get(0);
        assertEquals("ci.example.com", applink.getName());
        assertEquals(applink.getClientId(), credentials.getClientId());
        assertEquals(applink.getClientSecret(), credentials.getClientSecret());
        // Closing the credentials dialogue returns to the list, where the new link's row is looked
        // up by its id.
        credentials.closeDialogue().getApplinkRow(id(applink));
    }

    @Test
    public void aMissingRedirectUrlIsRefused()
    {
        OAuth2CreateIncomingLinkDialog dialog = createDialog().clickIncomingDirection()
                .clickCreateNewLinkAndOpenOAuth2CreateIncomingLinkDialog();
        dialog.selectScope("REPO_WRITE");
        dialog.clickSubmit();

        // A refused submit leaves the dialog open with the chosen scope still selected, and
        // nothing is stored.
        assertEquals("Enter a redirect URL.", dialog.getRedirectUriFieldErrorText());
        assertEquals("REPO_WRITE", dialog.getSelectedScope());
        assertThat(store().getApplinks(), empty());
    }

    @Test
    public void anOutgoingLinkIsListed()
    {
        CreateNewLinkDialog create = createDialog().clickOutgoingDirection();
        create.clickCreateNewLink();
        // The outgoing dialogue is bound separately because clickCreateNewLink returns nothing to
        // chain on.
        OAuth2CreateOutgoingLinkDialogue dialog = product.getPageBinder().bind(OAuth2CreateOutgoingLinkDialogue.class);
        dialog.insertClientId("client");
        dialog.insertClientSecret("secret");
        dialog.selectScopes(List.of("REPO_READ", "REPO_WRITE"));
        // The dialog shows the two scopes joined by a comma and a space, while the stored outgoing
        // settings hold them as "REPO_READ,REPO_WRITE".
        assertEquals("REPO_READ, REPO_WRITE", dialog.getSelectedScope());
        // The redirect URL the outgoing link offers is built on this product's own base URL.
        assertThat(dialog.getRedirectUrl(), startsWith(host.getBaseUrl()));

        OAuth2ListApplicationLinkPage list = dialog.submitForm(OAuth2ListApplicationLinkPage.class);

        assertEquals("ci.example.com: the outgoing link is configured.", list.getApplinksMessageBar());
        Store.Applink applink = store().getApplinks().get(0);
        list.getApplinkRow(id(applink));
        assertEquals("client", applink.getOutgoingOAuth().get("clientId"));
        assertEquals("REPO_READ,REPO_WRITE", applink.getOutgoingOAuth().get("scopes"));
    }

    @Test
    public void editingAnIncomingLinkChangesItsRedirectUrl()
    {
        // The link is stored before logging in, so the list page opens with it present and its
        // edit dialog holds REDIRECT.
        Store.Applink applink = store().addApplink("CI", "external", "http://ci.example.com");
        applink.setIncomingOAuth2(REDIRECT, "REPO_READ");
        OAuth2CreateIncomingLinkDialog dialog = logInTo(4, OAuth2ListApplicationLinkPage.class).openEditApplinkDialog();
        assertEquals(REDIRECT, dialog.getRedirectUri());

        dialog.setRedirectUri("http://ci.example.com/other");
        OAuth2ListApplicationLinkPage list = dialog.submitForm(OAuth2ListApplicationLinkPage.class);

        assertEquals("CI: the link was updated.", list.getApplinksMessageBar());
        // The saved change is read through the same applink object that was seeded.
        assertEquals("http://ci.example.com/other", applink.getRedirectUri());
    }

    /**
     * Leaves the new-link dialog at the step where the direction is chosen, for an external
     * application at ci.example.com.
     */
    private static CreateNewLinkDialog createDialog()
    {
        logInTo(4, OAuth2ListApplicationLinkPage.class);
        return product.getPageBinder().bind(CreateNewLinkSelectorDialog.class).openCreateNewLinkDialog()
                .setApplicationUrl("http://ci.example.com").clickExternalApplication();
    }
}
