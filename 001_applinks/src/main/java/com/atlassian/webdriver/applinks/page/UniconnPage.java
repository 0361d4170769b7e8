/*
 * Page object for the cloud connections tab of the application-link list page, reached through a
 * fragment in its URL. Callers first call waitUntilVisible, which opens the tab if its root is not
 * shown. The finder methods then build XPath queries from caller text, searching the root, a
 * connection row or another element passed in. The flag and action-menu helpers click through
 * those results.
 */
package com.atlassian.webdriver.applinks.page;

import com.atlassian.pageobjects.elements.CheckboxElement;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.applinks.util.RetryUtil;

import org.openqa.selenium.By;

public class UniconnPage extends ApplinkAbstractPage {

    @ElementBy(id = "applinks-cloud-connections-page-root")
    public PageElement root;

    @ElementBy(cssSelector = "a[href='#tabs-cloud-connections']")
    public PageElement cloudConnectionsTab;

    /**
     * The tab link must be visible before it can be clicked. The click happens only when the root
     * is missing or hidden, so calling this on an already open tab does not click again.
     */
    public UniconnPage waitUntilVisible() {
        Poller.waitUntilTrue(cloudConnectionsTab.timed().isVisible());
        if (!root.isPresent() || !root.isVisible()) {
            cloudConnectionsTab.click();
        }
        Poller.waitUntilTrue(root.timed().isVisible());
        return this;
    }

    public PageElement getProductConnectionByName(final String name) {
        final PageElement container = root.find(By.xpath("//*[@role='treegrid']"));
        Poller.waitUntilTrue(container.timed().isVisible());
        // A row matches when any of its grid cells contains the name as a substring, so "Jira"
        // also matches a cell reading "Jira Cloud". The leading // in the treegrid lookup searches
        // the whole document, not only below root.
        return container.find(By.xpath(".//*[@role='row' and .//*[@role='gridcell' and contains(.,'" + name + "')]]"));
    }

    public PageElement findButtonByText(final PageElement container, final String buttonText) {
        // The text must equal buttonText exactly, on the button itself or on any descendant,
        // unlike the substring match used for rows.
        return container.find(By.xpath(".//button[descendant-or-self::*[text()='" + buttonText + "']]"));
    }

    public PageElement findModalByTitle(final String title) {
        return root.find(By.xpath("//*[@role='dialog' and *[descendant-or-self::*[text()=\"" + title + "\"]]]"));
    }

    public PageElement findFlagByTitle(final String title) {
        return root.find(By.xpath("//*[@role='alert' and *[descendant-or-self::*[text()='" + title + "']]]"));
    }

    public void dismissFlagByTitle(final String title) {
        // Each attempt finds the flag again before clicking Dismiss, so a flag re-rendered between
        // attempts is looked up fresh rather than reused.
        RetryUtil.retry(() -> {
            final PageElement flag = findFlagByTitle(title);
            findButtonByText(flag, "Dismiss").click();
            Poller.waitUntilFalse(flag.timed().isVisible());
        }, 3, 500);
    }

    public PageElement getConnectorStatus(final PageElement connector) {
        return connector.find(By.xpath(".//*[@data-testid='connection-status']"));
    }

    public CheckboxElement findCheckboxByLabel(final PageElement container, final String label) {
        return container.find(By.xpath(".//label[descendant-or-self::*[text()='" + label + "']]//input"), CheckboxElement.class);
    }

    public void clickActionMenuItem(final PageElement connector, final String action) {
        // The action item is searched for inside the connector, so the opened menu's button must
        // be a descendant of that connector element for the second lookup to match.
        findButtonByText(connector, "More actions").click();
        findButtonByText(connector, action).click();
    }

    @Override
    public String getUrl() {
        return "/plugins/servlet/applinks/listApplicationLinks#tabs-cloud-connections";
    }
}
