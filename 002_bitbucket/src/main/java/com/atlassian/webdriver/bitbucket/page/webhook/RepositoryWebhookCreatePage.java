/*
 * Repository-level counterpart of the project create form, with the same setters and exits. Both
 * projectKey and repoSlug go into the URL and into each page or result bound when leaving the
 * form. Text setters wait for visibility, clear the field and type, then return this so calls
 * chain before clickConfirm.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.ReactSelect;

public class RepositoryWebhookCreatePage extends BaseWebhookCreatePage {

    private final String projectKey;
    private final String repoSlug;

    public RepositoryWebhookCreatePage(final String projectKey, final String repoSlug) {
        this.projectKey = projectKey;
        this.repoSlug = repoSlug;
    }

    @Override
    public String getUrl() {
        // For "PRJ" and "my-repo" this yields
        // "/plugins/servlet/webhooks/projects/PRJ/repos/my-repo/create".
        return String.format("/plugins/servlet/webhooks/projects/%s/repos/%s/create", projectKey, repoSlug);
    }

    public RepositoryWebhookPage clickCancel() {
        cancelLink.click();

        // Binding the list page runs its waitFor, so cancelling fails if the list does not render.
        return pageBinder.bind(RepositoryWebhookPage.class, projectKey, repoSlug);
    }

    public RepositoryWebhookCreateResult clickConfirm() {
        confirmButton.click();

        // Returns a result object because the submit may succeed or leave field errors;
        // expectSuccess or expectFailure picks the next page.
        return pageBinder.bind(RepositoryWebhookCreateResult.class, projectKey, repoSlug);
    }

    public RepositoryWebhookCreatePage setAuthenticationMethod(final String authenticationMethod) {
        // Found inside the form container by the "authentication-select" identifier; the option is
        // matched on part of its name.
        final ReactSelect authenticationSelect = pageBinder.bind(ReactSelect.class, container, "authentication-select");
        authenticationSelect.selectOptionByPartialName(authenticationMethod);
        return this;
    }

    public RepositoryWebhookCreatePage setName(final String name) {
        Poller.waitUntilTrue(nameInput.timed().isVisible());
        nameInput.clear().type(name);
        return this;
    }

    public RepositoryWebhookCreatePage setPassword(final String password) {
        Poller.waitUntilTrue(passwordInput.timed().isVisible());
        passwordInput.clear().type(password);
        return this;
    }

    public RepositoryWebhookCreatePage setSecret(final String secret) {
        Poller.waitUntilTrue(secretInput.timed().isVisible());
        secretInput.clear().type(secret);
        return this;
    }

    public RepositoryWebhookCreatePage setUrl(final String url) {
        Poller.waitUntilTrue(urlInput.timed().isVisible());
        urlInput.clear().type(url);
        return this;
    }

    public RepositoryWebhookCreatePage setUsername(final String username) {
        Poller.waitUntilTrue(usernameInput.timed().isVisible());
        usernameInput.clear().type(username);
        return this;
    }
}
