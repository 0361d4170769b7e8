/*
 * Page object for a repository's webhook list. It waits for the container's content to mount,
 * reports the empty state, turns table rows into WebhookRow objects, and drives creation and
 * deletion. More rows are reached by scrolling the body, and isLastPage checks the footer message
 * to tell when to stop.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.page.BaseSidebarPage;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

public class WebhookPage extends BaseSidebarPage {

    private final String projectKey;
    private final String repoSlug;

    @ElementBy(className = "hero-image")
    private PageElement heroImage;

    /**
     * The selector accepts either an action button or a primary button inside the webhooks
     * container.
     */
    @ElementBy(cssSelector = "#webhooks-container .aui-button.action-button, #webhooks-container .aui-button-primary")
    private PageElement createWebhookButton;

    @ElementBy(cssSelector = "#webhooks-container tbody")
    private PageElement webhooksTable;

    public WebhookPage(final String projectKey, final String repoSlug) {
        super();
        this.projectKey = projectKey;
        this.repoSlug = repoSlug;
    }

    /**
     * Opens the row's menu and picks Delete, then waits for the confirmation dialog's button to be
     * present before clicking it. The method returns right after that click and does not wait for
     * the row to disappear.
     */
    public void delete(WebhookRow webhook) {
        webhook.delete();
        PageElement confirmDelete = elementFinder.find(By.cssSelector("#are-you-sure-dialog .confirm-button"));
        Poller.waitUntilTrue(confirmDelete.timed().isPresent());
        confirmDelete.click();
    }

    @Override
    public String getUrl() {
        return String.format("/plugins/servlet/webhooks/projects/%s/repos/%s/", projectKey, repoSlug);
    }

    @WaitUntil
    public void waitFor() {
        // Binding blocks here until a direct child div of the container is visible.
        Poller.waitUntilTrue("The page has loaded all javascript and mounted components",
                             elementFinder.find(By.cssSelector("#webhooks-container > div"))
                                          .timed()
                                          .isVisible());
    }

    public boolean isEmptyState() {
        // Presence is checked first, so visibility is only asked of an element that exists.
        return heroImage.isPresent() && heroImage.isVisible();
    }

    public WebhookCreatePage createWebhook() {
        createWebhookButton.click();
        return pageBinder.bind(WebhookCreatePage.class, projectKey, repoSlug);
    }

    public List<WebhookRow> getWebhooks() {
        // Each tr in the table body becomes a WebhookRow bound to that row element. Only rows
        // already rendered are returned.
        return webhooksTable.findAll(By.tagName("tr"))
                            .stream()
                            .map(tr -> pageBinder.bind(WebhookRow.class, tr))
                            .collect(Collectors.toList());
    }

    public void loadMoreWebhooks() {
        // Scrolls by the body's full height to reach the bottom of the page.
        scrollBody(getBodyHeight());
    }

    public boolean isLastPage() {
        final PageElement tableFooter = elementFinder.find(By.className("paged-table-message"));
        // Waits up to the default timeout for the footer, then requires its text to be exactly "No
        // more webhooks"; any other footer text counts as not the last page.
        return tableFooter.timed().isPresent().byDefaultTimeout() && "No more webhooks".equals(tableFooter.getText());
    }
}
