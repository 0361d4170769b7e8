package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

/**
 * Base of the pages that create a webhook: the form inside {@code #webhooks-container}, its fields
 * found by id, its confirm button and its cancel link.
 */
public abstract class BaseWebhookCreatePage extends BitbucketPage
{
    @ElementBy(id = "webhooks-container")
    protected PageElement container;

    @ElementBy(cssSelector = "#webhooks-container .aui-button-primary")
    protected PageElement confirmButton;

    @ElementBy(cssSelector = "#webhooks-container .aui-button-link")
    protected PageElement cancelLink;

    @ElementBy(cssSelector = "#webhooks-container #name")
    protected PageElement nameInput;

    @ElementBy(cssSelector = "#webhooks-container #url")
    protected PageElement urlInput;

    @ElementBy(cssSelector = "#webhooks-container #secret")
    protected PageElement secretInput;

    @ElementBy(cssSelector = "#webhooks-container #username")
    protected PageElement usernameInput;

    @ElementBy(cssSelector = "#webhooks-container #password")
    protected PageElement passwordInput;
}
