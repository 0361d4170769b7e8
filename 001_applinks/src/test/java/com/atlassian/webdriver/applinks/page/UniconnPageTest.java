package com.atlassian.webdriver.applinks.page;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.applinks.ApplinksTestBase;
import com.atlassian.webdriver.applinks.page.oauth2.OAuth2ListApplicationLinkPage;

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
}
