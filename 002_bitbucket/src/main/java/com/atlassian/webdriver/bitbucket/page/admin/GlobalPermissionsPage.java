/*
 * Page object for the global permissions admin page, which holds one permission table for users
 * and one for groups. Methods that take a PermissionEntityType pick the group table for GROUP and
 * the user table otherwise, while the user and group variants go straight to their own table.
 * doWait runs the base wait and then waits for both tables to load, so row lookups do not run
 * against a table that is still loading. A separate policies tab holds a radio form for the
 * repository delete policy: open the tab, select a value, then save or cancel.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.PermissionRow;
import com.atlassian.webdriver.bitbucket.element.PermissionTable;
import com.atlassian.webdriver.bitbucket.page.PermissionsPage;

import org.openqa.selenium.By;

public class GlobalPermissionsPage extends BitbucketAdminPage implements PermissionsPage
{
    @ElementBy (id = "user-permissions-table")
    private PermissionTable userPermissionsTable;

    @ElementBy (id = "group-permissions-table")
    private PermissionTable groupPermissionsTable;

    @ElementBy (id = "tab-policies")
    private PageElement policiesTab;

    @ElementBy (className = "policies-form")
    private PageElement policiesForm;

    public GlobalPermissionsPage()
    {
    }

    public GlobalPermissionsPage(final String webSudoPassword)
    {
        super(webSudoPassword);
    }

    @Override
    public String getUrl()
    {
        return "/admin/permissions";
    }

    @Override
    public void doWait()
    {
        super.doWait();


        userPermissionsTable.waitUntilLoaded();
        groupPermissionsTable.waitUntilLoaded();
    }

    /**
     * Compares only against GROUP, so USER, any other constant and even a null type all resolve to
     * the user table.
     */
    private PermissionTable getPermissionTable(final PermissionEntityType entityType)
    {
        return entityType == PermissionEntityType.GROUP ? groupPermissionsTable : userPermissionsTable;
    }

    public void removeItem(final PermissionEntityType entityType, final String objectId)
    {
        getPermissionTable(entityType).removeItem(objectId);
    }

    public void removeUser(final String username)
    {
        userPermissionsTable.removeItem(username);
    }

    public void removeGroup(final String name)
    {
        groupPermissionsTable.removeItem(name);
    }

    public PermissionRow removeItemAndExpectError(final PermissionEntityType entityType, final String objectId)
    {
        return getPermissionTable(entityType).removeItemAndExpectError(objectId);
    }

    public PermissionRow removeUserAndExpectError(final String username)
    {
        return userPermissionsTable.removeItemAndExpectError(username);
    }

    public PermissionRow removeGroupAndExpectError(final String name)
    {
        return groupPermissionsTable.removeItemAndExpectError(name);
    }

    public PermissionRow getRow(final PermissionEntityType entityType, final String objectId)
    {
        return getPermissionTable(entityType).getRow(objectId);
    }

    /**
     * Answers with the table's rowIsPresent check for the given id.
     */
    public boolean rowIsVisible(final PermissionEntityType entityType, final String objectId)
    {
        return getPermissionTable(entityType).rowIsPresent(objectId);
    }

    /**
     * Acts on both tables and returns this page so further calls can chain.
     */
    public GlobalPermissionsPage showAllRemoveButtons()
    {
        userPermissionsTable.showAllRemoveButtons();
        groupPermissionsTable.showAllRemoveButtons();
        return this;
    }

    /**
     * Waits for the table to load again after the click, so rows read next include the newly
     * fetched entries.
     */
    public void loadMore(final PermissionEntityType entityType)
    {
        final PermissionTable permissionTable = getPermissionTable(entityType);
        permissionTable.getLoadMoreLink().click();
        permissionTable.waitUntilLoaded();
    }

    public PermissionRow getUserItem(final String username)
    {
        return userPermissionsTable.getRow(username);
    }

    public PermissionRow getGroupItem(final String group)
    {
        return groupPermissionsTable.getRow(group);
    }

    /**
     * Unlike getPermissionTable, this maps only USER and GROUP and throws
     * UnsupportedOperationException for any other constant.
     */
    @Override
    public PermissionTable getPermissionsTable(final PermissionEntityType entityType)
    {
        switch (entityType)
        {
            case USER:
                return userPermissionsTable;
            case GROUP:
                return groupPermissionsTable;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Needs a pending change on the policies form, such as one made by
     * selectRepositoryDeletePolicy; if the cancel button never becomes enabled, the first wait
     * times out.
     */
    public GlobalPermissionsPage cancelRepositoryDeletePolicyChange()
    {
        // The cancel button is the form's plain "button" type, as opposed to the submit button
        // used by saveRepositoryDeletePolicy.
        final PageElement cancelButton = policiesForm.find(By.cssSelector("button[type=\"button\"]"));
        // Wait until the cancel button is enabled before clicking it.
        Poller.waitUntilTrue(cancelButton.timed().isEnabled());
        cancelButton.click();
        // Wait until the button is disabled again after clicking it
        Poller.waitUntilFalse(cancelButton.timed().isEnabled());
        return this;
    }

    public Permission getRepositoryDeletePolicy()
    {
        // The checked radio's value is parsed with Permission.valueOf, so a value that names no
        // constant throws IllegalArgumentException.
        return Permission.valueOf(policiesForm.find(By.cssSelector("input[type=\"radio\"]:checked")).getValue());
    }

    /**
     * Does not wait for the tab content; the policy methods look up their elements inside
     * policiesForm each time they are called.
     */
    public GlobalPermissionsPage goToPoliciesTab()
    {
        policiesTab.click();
        return this;
    }

    /**
     * Uses the same enabled-then-disabled waits as the cancel path, so the method returns only
     * after the button has been pressed and has turned off again.
     */
    public GlobalPermissionsPage saveRepositoryDeletePolicy()
    {
        final PageElement saveButton = policiesForm.find(By.cssSelector("button[type=\"submit\"]"));
        // Wait until the save button is enabled before clicking it.
        Poller.waitUntilTrue(saveButton.timed().isEnabled());
        saveButton.click();
        // Wait until the button is disabled again after clicking it
        Poller.waitUntilFalse(saveButton.timed().isEnabled());
        return this;
    }

    public GlobalPermissionsPage selectRepositoryDeletePolicy(final Permission permission)
    {
        // The radio value is the enum constant name, the same form that getRepositoryDeletePolicy
        // parses back with valueOf.
        policiesForm.find(By.cssSelector("input[type=\"radio\"][value=\"" + permission.name() + "\"]")).select();
        return this;
    }
}
