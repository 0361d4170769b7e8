/*
 * Base for an inline dialog whose items load in pages; open waits for the first page, and
 * subclasses supply item lookup, paging and the load wait. clickItemAndWaitForClose clicks an
 * item, waits for the dialog to hide, then polls until the trigger button's dropdown text equals
 * the item name. For example, after clicking 'develop' it waits until the trigger reads 'develop'.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.google.common.base.Supplier;

import java.util.List;

import org.openqa.selenium.By;

public abstract class InfiniteScrollDialog<Item extends WebDriverElement> extends AUIInlineDialog
{

    public InfiniteScrollDialog(By triggerLocator, By dialogLocator)
    {
        super(triggerLocator, dialogLocator);
    }

    @Override
    public InfiniteScrollDialog open()
    {
        super.open();
        waitUntilPageLoaded();

        return this;
    }

    protected abstract Item findItem(String name);

    protected abstract List<Item> getItems();

    public void clickItem(String itemName)
    {
        findItem(itemName).click();
    }

    public void clickItemAndWaitForClose(String itemName)
    {
        clickItem(itemName);
        Poller.waitUntilFalse(timed().isVisible());
        // A supplier, so each poll reads the trigger text afresh.
        Supplier<String> dropdownButtonText = new Supplier<String>()
        {
            @Override
            public String get()
            {
                return getDropdownText(getTriggerPageElement());
            }
        };
        Poller.waitUntilEquals(itemName, Queries.forSupplier(timeouts, dropdownButtonText));
    }

    public String getTriggerText()
    {
        return getDropdownText(getTriggerPageElement());
    }

    protected String getDropdownText(PageElement button)
    {
        return button.find(By.className("dropdown-text")).getText();
    }

    public abstract void loadNextPage();

    public abstract void waitUntilPageLoaded();
}
