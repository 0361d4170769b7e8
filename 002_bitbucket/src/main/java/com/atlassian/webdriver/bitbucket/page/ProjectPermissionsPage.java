/*
 * Page object for a project's permission settings, addressed by project key. After the base wait,
 * loading blocks until both the user and the group permission tables report loaded, so rows can be
 * read as soon as the page is returned. Each change to the all-licensed-users radios or to the
 * public-access checkbox waits for that section's submit spinner to disappear before returning the
 * page, which lets calls be chained.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.aui.auipageobjects.AuiCheckbox;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.PermissionRow;
import com.atlassian.webdriver.bitbucket.element.PermissionTable;

public class ProjectPermissionsPage extends BaseProjectPage implements PermissionsPage
{
    @ElementBy(id = "licensed-users-permissions-readwrite")
    private AuiCheckbox allUsersReadWriteRadio;

    @ElementBy(id = "licensed-users-permissions-read")
    private AuiCheckbox allUsersReadOnlyRadio;

    @ElementBy(id = "licensed-users-permissions-none")
    private AuiCheckbox allUsersNoAccessRadio;

    /**
     * Spinner shown while the all-users choice is being submitted; selectAllUsersPerms polls it
     * until it is hidden.
     */
    @ElementBy(cssSelector = "#licensed-users-permissions .submit-spinner")
    private PageElement allUsersSubmitSpinner;

    @ElementBy(id = "public-access-allowed")
    private AuiCheckbox publicAccessCheckbox;

    @ElementBy(cssSelector = "#public-access-permission .submit-spinner")
    private PageElement publicAccessSubmitSpinner;

    @ElementBy(id = "user-permissions-table")
    private PermissionTable userPermissionTable;

    @ElementBy(id = "group-permissions-table")
    private PermissionTable groupPermissionTable;

    public static enum AllUsersPerms
    {
        READ_WRITE,
        READ,
        NONE
    }

    public ProjectPermissionsPage(final String key)
    {
        super(key);
    }

    @Override
    public String getUrl()
    {
        return String.format("/projects/%s/permissions", getProjectKey());
    }

    @Override
    public void doWait()
    {
        // The base wait runs first, and the two table waits follow it.
        super.doWait();

        userPermissionTable.waitUntilLoaded();
        groupPermissionTable.waitUntilLoaded();
    }

    public ProjectPermissionsPage selectAllUsersPerms(AllUsersPerms perms)
    {
        // A null perms throws NullPointerException from the switch; each enum value clicks exactly
        // one radio.
        switch (perms)
        {
            case READ_WRITE:
                allUsersReadWriteRadio.click();
                break;
            case READ:
                allUsersReadOnlyRadio.click();
                break;
            case NONE:
                allUsersNoAccessRadio.click();
                break;
        }

        // Blocks until the submit started by the click is no longer in progress, so a following
        // read or navigation does not race it.
        Poller.waitUntilFalse(allUsersSubmitSpinner.timed().isVisible());

        return this;
    }

    public AllUsersPerms getPermissionsGrantedToAllLicensedUsers()
    {
        // Read-write is checked before read; if neither radio is selected, NONE is returned even
        // when the no-access radio is not selected either.
        if (allUsersReadWriteRadio.isSelected())
        {
            return AllUsersPerms.READ_WRITE;
        }
        else if (allUsersReadOnlyRadio.isSelected())
        {
            return AllUsersPerms.READ;
        }

        return AllUsersPerms.NONE;
    }

    public boolean isNoAccessPermissionDisabled()
    {
        return !allUsersNoAccessRadio.isEnabled();
    }

    public ProjectPermissionsPage setPublicAccess(boolean allowPublicAccess)
    {
        // Allowing uses select(); disallowing clicks only when the box is currently ticked,
        // because a click toggles it and would otherwise turn access on.
        if (allowPublicAccess)
        {
            publicAccessCheckbox.select();
        }
        else if (publicAccessCheckbox.isSelected())
        {
            publicAccessCheckbox.click();
        }
        // The spinner wait runs in both branches, including when nothing was clicked.
        Poller.waitUntilFalse(publicAccessSubmitSpinner.timed().isVisible());

        return this;
    }

    public boolean isPublicAccessSelected()
    {
        return publicAccessCheckbox.isSelected();
    }

    public boolean isPublicAccessAvailable()
    {
        // Availability is judged by the checkbox being visible, not by its enabled state.
        return publicAccessCheckbox.isVisible();
    }

    public PermissionRow getUserItem(String user)
    {
        return userPermissionTable.getRow(user);
    }

    @Override
    public PermissionTable getPermissionsTable(PermissionEntityType entityType)
    {
        switch (entityType)
        {
            case USER:
                return userPermissionTable;
            case GROUP:
                return groupPermissionTable;
            // Any entity type other than USER or GROUP is rejected with
            // UnsupportedOperationException.
            default:
                throw new UnsupportedOperationException();
        }
    }
}
