/*
 * Page object for a group's member table, with a user picker for adding members and per-row delete
 * buttons. Each add or remove performs its click inside waitUntilEventFired for the matching
 * success or failure event. On success it then waits for the table to update again. lastUpdated
 * carries the table's update marker between calls, so each wait is for a change after the one last
 * seen. Rows are re-read on every list or find call.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.binder.Init;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class GroupUsersTable extends AbstractElementPageObject
{
    @Inject
    protected PageElementFinder elementFinder;

    @ElementBy(className = "add-button")
    private PageElement addButton;
    /**
     * Null until the first waitUntilLoaded, then replaced after each wait so the next wait looks
     * past it.
     */
    private Long lastUpdated;
    private UserSelect userPicker;

    public GroupUsersTable(PageElement pageElement)
    {
        super(pageElement);
    }

    @WaitUntil
    protected void waitUntilLoaded()
    {
        ElementUtils.waitUntilUpdated(container, lastUpdated);
        // Read only after the wait, so the recorded marker is the one the wait observed.
        lastUpdated = ElementUtils.getLastUpdated(container);
    }

    @Init
    protected void initUserPicker()
    {
        userPicker = pageBinder.bind(UserSelect.class, container.find(By.className("users-multi-selector")));
    }

    public GroupUsersTable add(String name)
    {
        return add(name, false);
    }

    public GroupUsersTable add(String name, boolean expectError)
    {
        userPicker.type(name)
                  .selectOption(name);

        if (!expectError)
        {
            waitUntilEventFired("bitbucket.internal.DO_NOT_USE.group.users.add.success", () -> addButton.click());
            // Waits again so the returned table shows the added member before the next step.
            waitUntilLoaded();
        }
        else
        {
            waitUntilEventFired("bitbucket.internal.DO_NOT_USE.group.users.add.failed", () -> addButton.click());
        }
        return this;
    }

    public GroupUsersTable remove(String name)
    {
        return remove(name, false);
    }

    public GroupUsersTable remove(String name, boolean expectError)
    {
        if (!expectError)
        {
            // find(name) runs inside the click action and must match a row; it returns null when
            // no row has that name.
            waitUntilEventFired("bitbucket.internal.DO_NOT_USE.group.users.remove.success", () -> find(name).clickDelete());
            waitUntilLoaded();
        }
        else
        {
            waitUntilEventFired("bitbucket.internal.DO_NOT_USE.group.users.remove.failed", () -> find(name).clickDelete());
        }
        return this;
    }

    public boolean canAdd(String name)
    {
        userPicker.type(name);
        // Checks within the default timeout for an option whose username equals name; null options
        // are skipped.
        boolean canAdd = userPicker.hasOption(option -> option != null && name.equals(option.getUsername())).byDefaultTimeout();
        // Escape is typed so the search is abandoned without selecting an option.
        userPicker.type(Keys.ESCAPE);

        return canAdd;
    }

    public List<Row> list()
    {
        return container.findAll(By.cssSelector("tbody > tr"), Row.class);
    }

    /**
     * Returns the first row whose displayed name equals name exactly, or null.
     */
    public Row find(String name)
    {
        return list().stream()
                .filter(row -> row.getName().equals(name))
                .findFirst()
                .orElse(null);
    }

    public static class Row extends LegacyElementPageObject
    {
        private PageElement name;

        private PageElement deleteButton;

        public Row(PageElement pageElement)
        {
            super(pageElement);
        }

        public Row(WebDriverLocatable locatable, TimeoutType timeoutType)
        {
            super(locatable, timeoutType);
        }

        /**
         * The name and delete button are looked up in this row, not page-wide, so that each row
         * reads and removes its own member.
         */
        @Init
        private void findCells()
        {
            name = find(By.cssSelector(".avatar-with-name > a"));
            deleteButton = find(By.className("delete-button"));
        }

        public String getName()
        {
            return name.getText();
        }

        public void clickDelete()
        {
            ElementUtils.makeVisible(deleteButton);
            deleteButton.click();
        }
    }
}
