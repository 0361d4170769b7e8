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
        store().getCloudConnections().clear();
    }

    @Test
    public void theTabListsTheConnectionsWithTheirStatus()
    {
        store().getCloudConnections().put("Jira Cloud", "Connected");
        store().getCloudConnections().put("Confluence Cloud", "Disconnected");
        logInTo(4, OAuth2ListApplicationLinkPage.class);

        UniconnPage page = product.visit(UniconnPage.class).waitUntilVisible();

        PageElement confluence = page.getProductConnectionByName("Confluence Cloud");
        assertEquals("Disconnected", page.getConnectorStatus(confluence).getText());
        assertEquals("Connected", page.getConnectorStatus(page.getProductConnectionByName("Jira Cloud")).getText());
    }

    @Test
    public void removingAConnectionIsConfirmedAndFlagged()
    {
        store().getCloudConnections().put("Jira Cloud", "Connected");
        store().getCloudConnections().put("Confluence Cloud", "Connected");
        logInTo(4, OAuth2ListApplicationLinkPage.class);
        UniconnPage page = product.visit(UniconnPage.class).waitUntilVisible();

        page.clickActionMenuItem(page.getProductConnectionByName("Confluence Cloud"), "Remove");
        PageElement modal = page.findModalByTitle("Remove Confluence Cloud?");
        page.findCheckboxByLabel(modal, "I understand that the connection will be removed").check();
        page.findButtonByText(modal, "Remove").click();

        Poller.waitUntilTrue(page.findFlagByTitle("Confluence Cloud was removed").timed().isVisible());
        page.dismissFlagByTitle("Confluence Cloud was removed");
        assertEquals(Set.of("Jira Cloud"), store().getCloudConnections().keySet());
    }
}
