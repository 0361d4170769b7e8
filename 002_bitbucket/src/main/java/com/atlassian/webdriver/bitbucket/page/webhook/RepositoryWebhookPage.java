/*
 * Page object for a repository's webhook list, keyed by projectKey and repoSlug. createWebhook
 * opens the matching create form, getWebhooks wraps each table body row, delete confirms through a
 * modal, and isEmptyState watches the empty message.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

public class RepositoryWebhookPage extends BaseWebhookPage {

    private final String projectKey;
    private final String repoSlug;

    /**
     * Two alternative selectors, the action button or the primary button within the container; the
     * first match is clicked.
     */
    @ElementBy(cssSelector = "#webhooks-container .aui-button.action-button, #webhooks-container .aui-button-primary")
    private PageElement createWebhookButton;

    @ElementBy(className = "webhooks-empty-message")
    private PageElement emptyMessage;

    public RepositoryWebhookPage(String projectKey, String repoSlug) {
        this.projectKey = projectKey;
        this.repoSlug = repoSlug;
    }

    @Override
    public String getUrl() {
        // For "PRJ" and "my-repo" this yields
        // "/plugins/servlet/webhooks/projects/PRJ/repos/my-repo/".
        return String.format("/plugins/servlet/webhooks/projects/%s/repos/%s/", projectKey, repoSlug);
    }

    public RepositoryWebhookCreatePage createWebhook() {
        createWebhookButton.click();

        return pageBinder.bind(RepositoryWebhookCreatePage.class, projectKey, repoSlug);
    }

    public void delete(final RepositoryWebhookRow webhook) {
        // Must come first: clicking Delete in the row menu is what opens the modal waited on
        // below.
        webhook.delete();
        // finds the webhook delete dialog first
        final PageElement deleteDialog = elementFinder.find(By.cssSelector("[data-testid='webhook-delete-modal']"));
        // once the dialog has loaded, find the delete button and click it
        Poller.waitUntilTrue(deleteDialog.timed().isVisible());
        final PageElement deleteButton = deleteDialog.find(By.className("webhook-delete-dialog-delete-button"));
        // Waiting a second time, for the button itself, keeps the click from landing before the
        // modal's contents have rendered.
        Poller.waitUntilTrue(deleteButton.timed().isVisible());
        deleteButton.click();
    }

    public List<RepositoryWebhookRow> getWebhooks() {
        // Rows are read fresh on each call, one per tr in page order; an empty table body gives an
        // empty list.
        return webhooksTable.findAll(By.tagName("tr"))
                .stream()
                .map(tr -> pageBinder.bind(RepositoryWebhookRow.class, tr))
                .collect(Collectors.toList());
    }

    public TimedCondition isEmptyState() {
        return emptyMessage.timed().isVisible();
    }

}
