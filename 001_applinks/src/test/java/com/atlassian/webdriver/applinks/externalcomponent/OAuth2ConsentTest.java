/*
 * Sends the browser to this host's OAuth 2 authorize endpoint for an incoming client link and
 * checks the consent outcome. A matching redirect URI reaches the consent page, where allowing
 * records one grant; any other redirect URI shows an error page and records none.
 */
package com.atlassian.webdriver.applinks.externalcomponent;

import com.atlassian.webdriver.applinks.ApplinksTestBase;
import com.atlassian.webdriver.applinks.page.oauth2.OAuth2ListApplicationLinkPage;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;

public class OAuth2ConsentTest extends ApplinksTestBase
{
    private Store.Applink applink;
    private String redirectUri;

    @Before
    public void addClient()
    {
        // The registered redirect URI is the list page itself, so allowing the request lands back
        // on the list.
        redirectUri = host.getBaseUrl() + "/plugins/servlet/applinks/listApplicationLinks";
        applink = store().addApplink("CI", "external", "http://ci.example.com");
        applink.setIncomingOAuth2(redirectUri, "REPO_READ");
        logInTo(4, OAuth2ListApplicationLinkPage.class);
    }

    @Test
    public void allowingReturnsToTheList()
    {
        authorize(redirectUri);

        product.getPageBinder().bind(OAuth2ConsentPage.class).clickAllowButton();

        assertEquals(1, applink.getGrants());
    }

    @Test
    public void anotherRedirectUrlIsRefused()
    {
        authorize("http://elsewhere.example.com/");

        assertEquals("Redirect URL mismatch", product.getPageBinder().bind(OAuth2ErrorPage.class).getErrorTitle());
        assertEquals(0, applink.getGrants());
    }

    private void authorize(String redirect)
    {
        // The redirect is URL-encoded because it is itself a URL inside the query; the client id
        // and scope match what addClient registered.
        product.getTester().getDriver().get(host.getBaseUrl() + "/rest/oauth2/latest/authorize?response_type=code&client_id="
                + applink.getClientId() + "&scope=REPO_READ&redirect_uri=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8));
    }
}
