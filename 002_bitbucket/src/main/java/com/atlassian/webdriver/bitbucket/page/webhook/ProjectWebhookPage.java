/*
 * Page object for a project's webhook list. createWebhook opens the create form, getWebhooks wraps
 * each table row, delete confirms removal through a modal, and isEmptyState watches the empty
 * banner. projectKey is kept so that each navigation binds pages for the same project.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

public class ProjectWebhookPage extends BaseWebhookPage {

    private final String projectKey;

    /**
     * The selector lists two forms of the primary button inside the container; whichever one the
     * page renders is clicked.
     */
    @ElementBy(cssSelector = "#webhooks-container .aui-button.aui-button-primary, #webhooks-container .aui-button-primary")
    private PageElement createWebhookButton;

    @ElementBy(className = "empty-banner-content")
    private PageElement emptyMessage;

    public ProjectWebhookPage(String projectKey) {
        this.projectKey = projectKey;
    }

    @Override
    public String getUrl() {
        return String.format("/plugins/servlet/webhooks/projects/%s/", projectKey);
    }

    public ProjectWebhookCreatePage createWebhook() {
        createWebhookButton.click();

        return pageBinder.bind(ProjectWebhookCreatePage.class, projectKey);
    }

    public void delete(final ProjectWebhookRow webhook) {
        // Must run first: it opens the row menu and clicks Delete, and that is what brings up the
        // modal.
        webhook.delete();
        // finds the webhook delete dialog first
        final PageElement deleteDialog = elementFinder.find(By.cssSelector("[data-testid='webhook-delete-modal']"));
        // once the dialog has loaded, find the delete button and click it
        Poller.waitUntilTrue(deleteDialog.timed().isVisible());
        final PageElement deleteButton = deleteDialog.find(By.className("webhook-delete-dialog-delete-button"));
        Poller.waitUntilTrue(deleteButton.timed().isVisible());
        deleteButton.click();
    }

    public List<ProjectWebhookRow> getWebhooks() {
        // Builds one row object per tr in the table body, in page order; a body with no rows gives
        // an empty list.
        return webhooksTable.findAll(By.tagName("tr"))
                .stream()
                .map(tr -> pageBinder.bind(ProjectWebhookRow.class, tr))
                .collect(Collectors.toList());
    }

    public TimedCondition isEmptyState() {
        // Returned as a condition rather than a boolean, so the caller chooses whether to wait for
        // it or poll it.
        return emptyMessage.timed().isVisible();
    }

}
