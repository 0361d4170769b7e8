package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.WebDriverLocators;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * Asks to confirm deleting a group from the groups admin list; the main action deletes it.
 */
public class GroupDeleteDialog extends Dialog2
{
    public GroupDeleteDialog(By locator, WebDriverLocatable parent)
    {
        super(WebDriverLocators.nested(locator, parent), TimeoutType.DEFAULT);
    }

    public GroupDeleteDialog(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }
}
