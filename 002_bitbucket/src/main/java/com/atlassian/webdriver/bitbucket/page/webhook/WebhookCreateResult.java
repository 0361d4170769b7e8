/*
 * Stands for the moment after the create form is submitted. It lets a test state the outcome it
 * expects and get back the page object it should land on.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

public class WebhookCreateResult {

    private final String projectKey;
    private final String repoSlug;

    @Inject
    private PageBinder pageBinder;

    @ElementBy(cssSelector = ".field-group .error")
    private PageElement errorIndicator;

    public WebhookCreateResult(final String projectKey, final String repoSlug) {
        this.projectKey = projectKey;
        this.repoSlug = repoSlug;
    }

    public WebhookPage expectSuccess() {
        // Binds the list page without an extra wait of its own.
        return pageBinder.bind(WebhookPage.class, projectKey, repoSlug);
    }

    public WebhookCreatePage expectFailure() {
        // Blocks until a form error is visible before rebinding the create page, so a failure is
        // returned only once an error shows; the poll times out otherwise.
        Poller.waitUntilTrue(errorIndicator.timed().isVisible());
        return pageBinder.bind(WebhookCreatePage.class, projectKey, repoSlug);
    }
}
