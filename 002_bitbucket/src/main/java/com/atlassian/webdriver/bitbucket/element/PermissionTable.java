package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import org.openqa.selenium.By;

/**
 * A table of the permissions granted to users or to groups. Each row, {@code tr[data-id]}, has a
 * {@code .remove-button} that shows on hover; the table's {@code data-last-updated} grows each
 * time it redraws. Its select, {@code .users-multi-selector} or {@code .groups-multi-selector},
 * picks who the {@code .add-button} grants a permission to.
 */
public class PermissionTable extends WebDriverElement
{
    private Long lastUpdated;

    public PermissionTable(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    /**
     * Waits for the table to draw again since the last wait, or to draw at all on the first one.
     */
    public void waitUntilLoaded()
    {
        ElementUtils.waitUntilUpdated(this, lastUpdated);
        lastUpdated = ElementUtils.getLastUpdated(this);
    }

    public PermissionRow getRow(String id)
    {
        return find(By.cssSelector("tbody > tr[data-id='" + id + "']"), PermissionRow.class);
    }

    /**
     * Picks a user or a group, by name, in the table's select; {@link #clickAdd()} grants the
     * permission to all picked.
     */
    public PermissionTable selectItem(String id)
    {
        PageElement select = find(By.className("select2-container"));
        if (select.hasClass("users-multi-selector"))
        {
            pageBinder.bind(UserSelect.class, select).type(id).selectOption(id);
        }
        else
        {
            pageBinder.bind(GroupSelect.class, select).type(id).selectOption(id);
        }
        return this;
    }

    public void clickAdd()
    {
        find(By.className("add-button")).click();
        waitUntilLoaded();
    }

    public boolean rowIsPresent(String id)
    {
        return getRow(id).isPresent();
    }

    public void removeItem(String id)
    {
        getRow(id).find(By.className("remove-button")).click();
        waitUntilLoaded();
    }

    /**
     * Removes a permission that the server refuses to remove.
     *
     * @return the row, once it shows the error
     */
    public PermissionRow removeItemAndExpectError(String id)
    {
        PermissionRow row = getRow(id);
        row.find(By.className("remove-button")).click();
        Poller.waitUntilTrue(row.find(By.className("error")).timed().isVisible());
        return row;
    }

    public void showAllRemoveButtons()
    {
        javascript().execute("jQuery(arguments[0]).find('.remove-button').css('visibility', 'visible')");
    }

    public PageElement getLoadMoreLink()
    {
        return find(By.className("load-more"));
    }
}
