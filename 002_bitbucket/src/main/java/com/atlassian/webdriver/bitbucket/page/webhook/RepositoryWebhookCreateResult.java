/*
 * Outcome of submitting the repository webhook form, carrying projectKey and repoSlug forward.
 * pageBinder and errorIndicator are filled only when the object is bound through PageBinder, and
 * the caller picks one of the two expectations.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

public class RepositoryWebhookCreateResult {
    private final String projectKey;
    private final String repoSlug;

    @Inject
    private PageBinder pageBinder;

    /**
     * Any visible error inside a field group counts as a failure.
     */
    @ElementBy(cssSelector = ".field-group .error")
    private PageElement errorIndicator;

    public RepositoryWebhookCreateResult(final String projectKey, final String repoSlug) {
        this.projectKey = projectKey;
        this.repoSlug = repoSlug;
    }

    public RepositoryWebhookPage expectSuccess() {
        // Makes no error check here; binding the list page succeeds once its waitFor sees the
        // container render.
        return pageBinder.bind(RepositoryWebhookPage.class, projectKey, repoSlug);
    }

    public RepositoryWebhookCreatePage expectFailure() {
        // Fails if no field error becomes visible within the timeout. The form stays on the create
        // page.
        Poller.waitUntilTrue(errorIndicator.timed().isVisible());
        return pageBinder.bind(RepositoryWebhookCreatePage.class, projectKey, repoSlug);
    }
}
