/*
 * Drives the project-level webhook create form. The setters fill fields and return this for
 * chaining, then clickConfirm or clickCancel leave the form and carry projectKey along, so the
 * next page object can build its own URL. Each text setter waits for its field to become visible,
 * clears it and types; a field that never appears fails through Poller.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.ReactSelect;

public class ProjectWebhookCreatePage extends BaseWebhookCreatePage {

    private final String projectKey;

    public ProjectWebhookCreatePage(String projectKey) {
        this.projectKey = projectKey;
    }

    @Override
    public String getUrl() {
        // For projectKey "PRJ" this yields "/plugins/servlet/webhooks/projects/PRJ/create".
        return String.format("/plugins/servlet/webhooks/projects/%s/create", projectKey);
    }

    public ProjectWebhookPage clickCancel() {
        cancelLink.click();

        return pageBinder.bind(ProjectWebhookPage.class, projectKey);
    }

    public ProjectWebhookCreateResult clickConfirm() {
        confirmButton.click();

        // Returns a result object instead of a page because the submit may succeed or show field
        // errors; the caller decides with expectSuccess or expectFailure.
        return pageBinder.bind(ProjectWebhookCreateResult.class, projectKey);
    }

    public ProjectWebhookCreatePage setAuthenticationMethod(final String authenticationMethod) {
        // The select is found inside the form container by the "authentication-select" identifier,
        // and the option is matched on part of its name.
        final ReactSelect authenticationSelect = pageBinder.bind(ReactSelect.class, container, "authentication-select");
        authenticationSelect.selectOptionByPartialName(authenticationMethod);
        return this;
    }

    public ProjectWebhookCreatePage setName(final String name) {
        Poller.waitUntilTrue(nameInput.timed().isVisible());
        nameInput.clear().type(name);
        return this;
    }

    public ProjectWebhookCreatePage setPassword(final String password) {
        Poller.waitUntilTrue(passwordInput.timed().isVisible());
        passwordInput.clear().type(password);
        return this;
    }

    public ProjectWebhookCreatePage setSecret(final String secret) {
        Poller.waitUntilTrue(secretInput.timed().isVisible());
        secretInput.clear().type(secret);
        return this;
    }

    public ProjectWebhookCreatePage setUrl(final String url) {
        Poller.waitUntilTrue(urlInput.timed().isVisible());
        urlInput.clear().type(url);
        return this;
    }

    public ProjectWebhookCreatePage setUsername(final String username) {
        Poller.waitUntilTrue(usernameInput.timed().isVisible());
        usernameInput.clear().type(username);
        return this;
    }
}
