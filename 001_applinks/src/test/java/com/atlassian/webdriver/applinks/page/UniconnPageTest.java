/*
 * Tests the connections tab against two cloud connections put straight into the store: Jira Cloud
 * is always connected, and Confluence Cloud has a status each test picks. One test reads each
 * connection's status. The other removes Confluence Cloud through its action menu and confirmation
 * modal, then checks that the store keeps only Jira Cloud.
 */
package com.atlassian.webdriver.applinks.page;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.applinks.ApplinksTestBase;
import com.atlassian.webdriver.applinks.page.oauth2.OAuth2ListApplicationLinkPage;

import java.util.Set;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UniconnPageTest extends ApplinksTestBase
{
    @After
    public void removeConnections()
    {
        // Clears the connections after each test, because openTab only puts entries and the base
        // class's removeLinks deals with links, not connections.
        store().getCloudConnections().clear();
    }

    @Test
    public void theTabListsTheConnectionsWithTheirStatus()
    {
        UniconnPage page = openTab("Disconnected");

        PageElement confluence = page.getProductConnectionByName("Confluence Cloud");
        assertEquals("Disconnected", page.getConnectorStatus(confluence).getText());
        assertEquals("Connected", page.getConnectorStatus(page.getProductConnectionByName("Jira Cloud")).getText());
    }

    @Test
    public void removingAConnectionIsConfirmedAndFlagged()
    {
        UniconnPage page = openTab("Connected");

        page.clickActionMenuItem(page.getProductConnectionByName("Confluence Cloud"), "Remove");
        PageElement modal = page.findModalByTitle("Remove Confluence Cloud?");
        // The acknowledgment box in the modal is checked before the modal's own Remove button is
        // pressed.
        page.findCheckboxByLabel(modal, "I understand that the connection will be removed").check();
        page.findButtonByText(modal, "Remove").click();

        Poller.waitUntilTrue(page.findFlagByTitle("Confluence Cloud was removed").timed().isVisible());
        page.dismissFlagByTitle("Confluence Cloud was removed");
        assertEquals(Set.of("Jira Cloud"), store().getCloudConnections().keySet());
    }

    /**
     * Opens the tab over a connected Jira Cloud and a Confluence Cloud with the given status.
     */
    private static UniconnPage openTab(String confluenceStatus)
    {
        store().getCloudConnections().put("Jira Cloud", "Connected");
        store().getCloudConnections().put("Confluence Cloud", confluenceStatus);
        // Logging in through the v4 list sets that list generation and a session before the tab is
        // visited.
        logInTo(4, OAuth2ListApplicationLinkPage.class);
        return product.visit(UniconnPage.class).waitUntilVisible();
    }
}
