/*
 * Project list row that adds the status, read from the fifth cell (index 4).
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.elements.PageElement;

public class ProjectWebhookRow extends BaseWebhookRow {
    public ProjectWebhookRow(PageElement tableRow) {
        super(tableRow);
    }

    public String getStatus() {
        return getColumnText(4);
    }
}
