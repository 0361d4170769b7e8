/*
 * Static helpers for the access-token permission dropdowns. selectPermission opens the project or
 * repository dropdown and picks an option by its position. The two fromString methods map read,
 * write or admin onto repository or project Permission values.
 */
package com.atlassian.webdriver.bitbucket.page.accesstokens;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.project.Project;
import com.atlassian.bitbucket.repository.Repository;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;

import java.util.Locale;

import org.openqa.selenium.By;

public class PermissionHelper {
    /**
     * Throwing here means even reflective construction fails.
     */
    private PermissionHelper() {
        throw new UnsupportedOperationException(getClass().getCanonicalName() + " should not be instantiated");
    }

    public static void selectPermission(PageElementFinder elementFinder, Permission permission) {
        String dropdownSelector = "label[for=\"select-%s-permission\"] + .permission-select";
        // The leading space makes this a descendant selector once it is appended to the dropdown
        // selector.
        String valueSelector = " #react-select-%s--option-";

        // Example: REPO_WRITE gives the dropdown "label[for=\"select-repository-permission\"] +
        // .permission-select" and the option " #react-select-3--option-1". A permission that is
        // neither project nor repository throws before anything is clicked.
        if (permission.isResource(Project.class)) {
            dropdownSelector = String.format(dropdownSelector, "project");
            valueSelector = String.format(valueSelector, "2");
        } else if (permission.isResource(Repository.class)) {
            dropdownSelector = String.format(dropdownSelector, "repository");
            valueSelector = String.format(valueSelector, "3");
        } else {
            throw new IllegalArgumentException("Permission must be either Repo or Project type permissions");
        }

        // The option index is 0 for admin, 1 for write and 2 for any other permission of that
        // type, such as read.
        if (permission == Permission.PROJECT_ADMIN || permission == Permission.REPO_ADMIN) {
            valueSelector += "0";
        } else if (permission == Permission.PROJECT_WRITE || permission == Permission.REPO_WRITE) {
            valueSelector += "1";
        } else {
            valueSelector += "2";
        }

        // The dropdown is clicked open first, and the option is selected only once it is visible.
        elementFinder.find(By.cssSelector(dropdownSelector)).click();
        PageElement permissionValue = elementFinder.find(By.cssSelector(dropdownSelector + valueSelector));
        Poller.waitUntilTrue(permissionValue.timed().isVisible());
        permissionValue.select();
    }

    /**
     * Convert a String to a {@link Permission}.
     *
     * @throws IllegalArgumentException if the String doesn't map to a known Permission.
     */
    public static Permission repoPermissionFromString(final String permission) {
        // Lower-casing with a fixed locale makes matching case-insensitive whatever the default
        // locale is, so "Admin" gives REPO_ADMIN. A null argument fails here with a
        // NullPointerException.
        switch (permission.toLowerCase(Locale.US)) {
            case "admin":
                return Permission.REPO_ADMIN;
            case "write":
                return Permission.REPO_WRITE;
            case "read":
                return Permission.REPO_READ;
            default:
                throw new IllegalArgumentException("Repo permission must be one of: read, write, admin");
        }
    }

    /**
     * Convert a String to a {@link Permission}.
     *
     * @throws IllegalArgumentException if the String doesn't map to a known Permission.
     */
    public static Permission projectPermissionFromString(final String permission) {
        // Same mapping for project permissions, so "WRITE" gives PROJECT_WRITE.
        switch (permission.toLowerCase(Locale.ENGLISH)) {
            case "admin":
                return Permission.PROJECT_ADMIN;
            case "write":
                return Permission.PROJECT_WRITE;
            case "read":
                return Permission.PROJECT_READ;
            default:
                throw new IllegalArgumentException("Project permission must be one of: read, write, admin");
        }
    }
}
