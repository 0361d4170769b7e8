/*
 * Wraps one table row of the webhook list. It reads status, name and URL from fixed cell positions
 * and deletes the webhook through the row's dropdown menu.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AUIDropdown2;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import org.openqa.selenium.By;

public class WebhookRow extends AbstractElementPageObject {

    public WebhookRow(PageElement tableRow) {
        super(tableRow);
    }

    public String getStatus() {
        return getColumnText(0);
    }

    public String getName() {
        return getColumnText(1);
    }

    public String getUrl() {
        return getColumnText(2);
    }

    public void delete() {
        // The first button in the row is taken as the dropdown trigger, and the menu item is
        // matched by its label "Delete". The confirmation dialog that follows is handled in
        // WebhookPage.delete.
        AUIDropdown2 deleteDropdown = pageBinder.bind(AUIDropdown2.class, container.find(By.tagName("button")));
        deleteDropdown.open()
                      .clickItem("Delete");
    }

    /**
     * Cells are indexed from zero in document order: 0 is status, 1 is name, 2 is URL. A row with
     * fewer cells than the index makes get throw.
     */
    private String getColumnText(final int columnIndex) {
        return container.findAll(By.tagName("td"))
                        .get(columnIndex)
                        .getText();
    }
}
