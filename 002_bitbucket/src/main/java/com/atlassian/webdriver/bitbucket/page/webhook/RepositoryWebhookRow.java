package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.elements.PageElement;

/**
 * A row of a repository's webhooks: name, URL and events, read by position.
 */
public class RepositoryWebhookRow extends BaseWebhookRow
{
    public RepositoryWebhookRow(PageElement tableRow)
    {
        super(tableRow);
    }
}
