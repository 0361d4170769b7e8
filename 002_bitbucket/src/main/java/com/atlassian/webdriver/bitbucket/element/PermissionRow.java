package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;

import org.openqa.selenium.By;

/**
 * One row of a {@link PermissionTable}: the permission granted to one user or group.
 */
public class PermissionRow extends WebDriverElement
{
    public PermissionRow(By locator, WebDriverLocatable parent)
    {
        super(locator, parent);
    }
}
