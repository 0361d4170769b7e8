/*
 * Tests the reset, rotate and revoke actions on an incoming OAuth 2 client link, each reached
 * through the row's action drop-down on the v4 list. Every test starts from a client with one
 * grant. After confirming, each test checks the success or error flag. Where credentials matter,
 * it compares what the view dialog shows with the values held before and with those now in the
 * store.
 */
package com.atlassian.webdriver.applinks.page.oauth2;

import com.atlassian.webdriver.applinks.ApplinksTestBase;
import com.atlassian.webdriver.applinks.component.DropDownItem;
import com.atlassian.webdriver.applinks.page.oauth2.incoming.OAuth2ViewCredentialsDialogue;
import com.atlassian.webdriver.applinks.page.oauth2.operational.OAuth2ResetCredentialsDialog;
import com.atlassian.webdriver.applinks.page.oauth2.operational.OAuth2RevokeCredentialsDialog;
import com.atlassian.webdriver.applinks.page.oauth2.operational.OAuth2RotateCredentialsDialog;
import com.google.common.collect.Iterables;

import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class OAuth2CredentialsTest extends ApplinksTestBase
{
    private Store.Applink applink;

    @Before
    public void addClient()
    {
        applink = store().addApplink("CI", "external", "http://ci.example.com");
        applink.setIncomingOAuth2("http://ci.example.com/callback", "REPO_READ");
        // One grant is recorded up front so that revoking has access to take back, which
        // revokeTakesBackTheGrantedAccess counts down to zero.
        applink.grant();
    }

    @Test
    public void resetGivesANewClientIdAndSecret()
    {
        String clientId = applink.getClientId();
        // The client id is captured before the reset, so the shown id can be proven both different
        // from it and equal to the store's new one.
        OAuth2ResetCredentialsDialog dialog = open("reset", OAuth2ResetCredentialsDialog.class);
        dialog.confirm();

        assertTrue(dialog.isSuccessFlagVisible());
        dialog.clickSuccessFlagViewCredentials();
        OAuth2ViewCredentialsDialogue credentials = product.getPageBinder().bind(OAuth2ViewCredentialsDialogue.class);
        assertNotEquals(clientId, credentials.getClientId());
        assertEquals(applink.getClientId(), credentials.getClientId());
    }

    @Test
    public void rotateKeepsTheClientIdAndChangesTheSecret()
    {
        String clientId = applink.getClientId();
        // Rotation keeps the id but replaces the secret, so both are captured first to check one
        // stays and the other changes.
        String secret = applink.getClientSecret();
        OAuth2RotateCredentialsDialog dialog = open("rotate", OAuth2RotateCredentialsDialog.class);
        dialog.confirm();

        assertTrue(dialog.isSuccessFlagVisible());
        dialog.clickSuccessFlagViewCredentials();
        OAuth2ViewCredentialsDialogue credentials = product.getPageBinder().bind(OAuth2ViewCredentialsDialogue.class);
        assertEquals(clientId, credentials.getClientId());
        assertNotEquals(secret, credentials.getClientSecret());
    }

    @Test
    public void revokeTakesBackTheGrantedAccess()
    {
        OAuth2RevokeCredentialsDialog dialog = open("revoke", OAuth2RevokeCredentialsDialog.class);
        dialog.confirm();

        assertTrue(dialog.isSuccessFlagVisible());
        assertEquals(0, applink.getGrants());
    }

    @Test
    public void revokingTheCredentialsOfALinkThatIsGoneFails()
    {
        OAuth2RevokeCredentialsDialog dialog = open("revoke", OAuth2RevokeCredentialsDialog.class);
        // The link is removed after the dialog opens but before confirming, so the revoke finds no
        // link and the dialog shows its error flag.
        store().removeApplink(applink.getId());
        dialog.confirm();

        assertTrue(dialog.isErrorFlagVisible());
    }

    /**
     * Logs in to the v4 list, clicks the drop-down item whose data-action equals action, and binds
     * the dialog type the caller expects. Iterables.find throws if no item has that action.
     */
    private <T> T open(String action, Class<T> dialog)
    {
        OAuth2ListApplicationLinkPage list = logInTo(4, OAuth2ListApplicationLinkPage.class);
        Iterable<DropDownItem> items = list.getApplinkRow(id(applink)).openActionsDropdown().getItems().now();
        Iterables.find(items, DropDownItem.hasAction(action)).click();
        return product.getPageBinder().bind(dialog);
    }
}
