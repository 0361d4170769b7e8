/*
 * Holds the outcome of submitting the project webhook form. It must be bound through PageBinder so
 * that pageBinder and errorIndicator are injected, and the caller turns it into the next page
 * object with one of its two methods.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

public class ProjectWebhookCreateResult {
    private final String projectKey;

    @Inject
    private PageBinder pageBinder;

    @ElementBy(cssSelector = ".field-group .error")
    private PageElement errorIndicator;

    public ProjectWebhookCreateResult(final String projectKey) {
        this.projectKey = projectKey;
    }

    public ProjectWebhookPage expectSuccess() {
        // Success is judged only by binding the list page, whose waitFor must see the container
        // render.
        return pageBinder.bind(ProjectWebhookPage.class, projectKey);
    }

    public ProjectWebhookCreatePage expectFailure() {
        // Fails if no field error shows within the timeout. The form stays on the create page.
        Poller.waitUntilTrue(errorIndicator.timed().isVisible());
        return pageBinder.bind(ProjectWebhookCreatePage.class, projectKey);
    }
}
