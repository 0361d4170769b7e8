/*
 * Shared base for the project and repository webhook list pages. Binding blocks in waitFor until
 * the webhooks container has rendered its first child div. Subclasses read rows from
 * webhooksTable, and isLastPage with loadMoreWebhooks lets a caller page through the table.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.page.BaseSidebarPage;

import org.openqa.selenium.By;

public abstract class BaseWebhookPage extends BaseSidebarPage {

    @ElementBy(cssSelector = "#webhooks-container tbody")
    protected PageElement webhooksTable;

    public PageElement getErrorIcon() {
        return elementFinder.find(By.cssSelector("span[aria-label='error']"));
    }

    public boolean isLastPage() {
        PageElement tableFooter = elementFinder.find(By.className("paged-table-message"));
        // Waits up to the default timeout for the footer, then returns false if it never appeared
        // or its text is not exactly this message.
        return tableFooter.timed().isPresent().byDefaultTimeout() && "No more webhooks".equals(tableFooter.getText());
    }

    public void loadMoreWebhooks() {
        scrollBody(getBodyHeight());
    }

    @WaitUntil
    public void waitFor() {
        Poller.waitUntilTrue("The page has loaded all javascript and mounted components", elementFinder
                .find(By.cssSelector("#webhooks-container > div"))
                .timed()
                .isVisible()
        );
    }

}
