/*
 * Drives a table of groups. Groups are added through a group picker and an add button, removed
 * through a per-row delete button, and listed as Row objects read from the table body. After each
 * add or remove, the table either waits for the container's last-updated marker to change or, when
 * an error is expected, waits for a page-wide error message. The picker is bound once on init and
 * is shared by add and canAdd.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.binder.Init;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

/**
 * The user groups table.
 */
public class UserGroupsTable extends AbstractElementPageObject {
    @Inject
    protected PageElementFinder elementFinder;
    @ElementBy(className = "add-button")
    private PageElement addButton;
    private GroupSelect groupsPicker;
    /**
     * Last-updated marker recorded after the previous wait. It starts null, and the next
     * waitUntilLoaded compares against it.
     */
    private Long lastUpdated;

    public UserGroupsTable(@Nonnull PageElement container) {
        super(container);
    }

    @WaitUntil
    protected void waitUntilLoaded() {
        // Waits first and then records the new marker, so each add or remove waits for a change
        // past the state seen the time before.
        ElementUtils.waitUntilUpdated(container, lastUpdated);
        this.lastUpdated = ElementUtils.getLastUpdated(container);
    }

    @Init
    protected void initGroupPicker() {
        groupsPicker = pageBinder.bind(GroupSelect.class, container.find(By.className("groups-multi-selector")));
    }

    public UserGroupsTable loadNextPage() {
        ElementUtils.scrollDocumentAndWait(container);
        return this;
    }

    public UserGroupsTable add(String name) {
        return add(name, false);
    }

    public UserGroupsTable add(String name, boolean expectError) {
        groupsPicker.type(name);
        // Selects only the option whose group name equals name exactly, so a partial search match
        // is not picked.
        GroupOption option = groupsPicker.findOption(o -> name.equals(o.getGroupName()));
        groupsPicker.selectOption(option);
        addButton.click();
        if (!expectError) {
            waitUntilLoaded();
        } else {
            waitErrorMessage();
        }
        return this;
    }

    public UserGroupsTable remove(String name) {
        return remove(name, false);
    }

    public UserGroupsTable remove(String name, boolean expectError) {
        find(name).delete();
        if (!expectError) {
            waitUntilLoaded();
        } else {
            waitErrorMessage();
        }
        return this;
    }

    public boolean canAdd(String name) {
        groupsPicker.type(name);
        // The lambda maps a null option to a null name, which makes the check false instead of
        // throwing. The ESCAPE key afterwards closes the picker opened by typing.
        boolean canAdd = groupsPicker.hasOption(opt -> name.equals(opt == null ? null : opt.getGroupName())).byDefaultTimeout();
        groupsPicker.type(Keys.ESCAPE);
        return canAdd;
    }

    public List<Row> list() {
        return container.findAll(By.cssSelector("tbody > tr"), Row.class);
    }

    /**
     * Returns null when no row has that name, so calling remove with an unknown name fails when
     * delete is called on the result.
     */
    public Row find(String name) {
        return list().stream()
                .filter(row -> row.getName().equals(name))
                .findFirst()
                .orElse(null);
    }

    private void waitErrorMessage() {
        // Searches the whole page, not just the table, for the visible error message.
        Poller.waitUntilTrue(elementFinder.find(By.className("aui-message-error")).timed().isVisible());
    }

    public static class Row extends LegacyElementPageObject {
        public Row(@Nonnull PageElement container) {
            super(container);
        }

        public Row(WebDriverLocatable locatable, TimeoutType timeoutType) {
            super(locatable, timeoutType);
        }

        public String getName() {
            return find(By.cssSelector("[data-groupname]")).getAttribute("data-groupname");
        }

        public void delete() {
            PageElement delete = getDeleteButton();
            // Makes the button visible before clicking, since WebDriver refuses to click elements
            // that are not displayed.
            ElementUtils.makeVisible(delete);
            delete.click();
        }

        private PageElement getDeleteButton() {
            return find(By.className("delete-button"));
        }
    }
}
