package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * Base of the dialogs that set a permission on a page, {@code .permission-dialog}: what a subclass
 * fills in, the users and groups exempt from it, picked in its {@code .users-multi-selector} and
 * {@code .groups-multi-selector}, and its {@code .save-button}.
 */
public abstract class PermissionDialog
{
    @Inject
    protected PageBinder pageBinder;

    @ElementBy(className = "permission-dialog")
    private PageElement dialog;

    /**
     * The page that opened the dialog.
     */
    protected final Page parent;

    protected PermissionDialog(Page parent)
    {
        this.parent = parent;
    }

    public PageElement find(By by)
    {
        return dialog.find(by);
    }

    public TimedCondition isOpen()
    {
        return dialog.timed().isVisible();
    }

    /**
     * Exempts the user from the permission, picked by username.
     */
    public PermissionDialog addUser(String username)
    {
        pageBinder.bind(UserSelect.class, find(By.className("users-multi-selector")))
                .type(username)
                .selectOption(username);
        return this;
    }

    /**
     * Exempts the group from the permission, picked by name.
     */
    public PermissionDialog addGroup(String groupName)
    {
        pageBinder.bind(GroupSelect.class, find(By.className("groups-multi-selector")))
                .type(groupName)
                .selectOption(groupName);
        return this;
    }

    /**
     * Saves the permission and waits for the dialog to close.
     */
    public void save()
    {
        find(By.className("save-button")).click();
        Poller.waitUntilFalse(isOpen());
    }
}
