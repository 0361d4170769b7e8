/*
 * Wraps one webhook table row. Columns are read by zero-based td index (0 name, 1 URL, 2 events),
 * and delete opens the row's action dropdown.
 */
package com.atlassian.webdriver.bitbucket.page.webhook;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AUIDropdown2;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class BaseWebhookRow extends AbstractElementPageObject {

    public BaseWebhookRow(@Nonnull final PageElement container) {
        super(container);
    }

    public void delete() {
        // Only picks the menu item; the confirmation modal that follows is handled by the page's
        // delete method.
        pageBinder.bind(AUIDropdown2.class, container.find(By.tagName("button"))).open().clickItem("Delete");
    }

    public String getEvents()
    {
        return getColumnText(2);
    }
    
    public String getName()
    {
        return getColumnText(0);
    }

    public String getUrl()
    {
        return getColumnText(1);
    }

    protected String getColumnText(int columnIndex)
    {
        // An index past the row's cell count makes List.get throw.
        return container.findAll(By.tagName("td")).get(columnIndex).getText();
    }

}
