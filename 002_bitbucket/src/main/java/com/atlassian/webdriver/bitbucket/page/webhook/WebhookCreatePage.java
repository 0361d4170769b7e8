/*
 * Page object for a repository's webhook creation form. It fills the text fields and event
 * checkboxes inside the webhooks container, reads any validation errors, and leaves the form by
 * confirming or cancelling. Both exits bind the next page object with the same project key and
 * repo slug, so the constructor arguments carry through the whole create flow.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.CheckboxElement;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

import java.util.List;
import java.util.stream.Stream;

import org.openqa.selenium.By;

public class WebhookCreatePage extends BitbucketPage {

    @ElementBy(id = "webhooks-container")
    PageElement container;

    @ElementBy(cssSelector = "#webhooks-container .aui-button-primary")
    PageElement confirmButton;

    @ElementBy(cssSelector = "#webhooks-container .aui-button-link")
    PageElement cancelLink;

    private final String projectKey;
    private final String repoSlug;

    public WebhookCreatePage(final String projectKey, final String repoSlug) {
        this.projectKey = projectKey;
        this.repoSlug = repoSlug;
    }

    @Override
    public String getUrl() {
        // For project key "PRJ" and slug "repo" this gives
        // /plugins/servlet/webhooks/projects/PRJ/repos/repo/create.
        return String.format("/plugins/servlet/webhooks/projects/%s/repos/%s/create", projectKey, repoSlug);
    }

    public void setName(final String name) {
        type("name", name);
    }

    public void setUrl(final String url) {
        type("url", url);
    }

    public void setSecret(final String secret) {
        type("secret", secret);
    }

    public void checkEvent(final String eventId) {
        // The checkbox is looked up by element id, so eventId must be the id of a checkbox inside
        // the container.
        container.find(By.id(eventId), CheckboxElement.class).check();
    }

    public List<String> getFormValidationErrors() {
        // Errors appear in two kinds of markup: list items inside an error block, and error
        // paragraphs. List-item messages come first in the result, then paragraph ones. The list
        // is immutable and is empty when no error is shown.
        Stream<PageElement> errors = Stream.concat(container.findAll(By.cssSelector(".field-group .error li")).stream(),
                                                   container.findAll(By.cssSelector(".field-group p.error")).stream());
        return errors.map(PageElement::getText).collect(MoreCollectors.toImmutableList());
    }

    public WebhookCreateResult clickConfirm() {
        confirmButton.click();
        // Confirming returns a result object rather than a page, because the outcome is not known
        // until the caller picks expectSuccess or expectFailure.
        return pageBinder.bind(WebhookCreateResult.class, projectKey, repoSlug);
    }

    public WebhookPage clickCancel() {
        cancelLink.click();
        return pageBinder.bind(WebhookPage.class, projectKey, repoSlug);
    }

    private void type(String id, String value) {
        // Clicking and then clearing before typing replaces any existing value instead of
        // appending to it.
        container.find(By.id(id)).click().clear().type(value);
    }
}
