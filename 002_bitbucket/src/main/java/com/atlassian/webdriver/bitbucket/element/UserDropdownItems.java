package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverLocatable;

import org.openqa.selenium.By;

/**
 * The items of the user menu in the header, {@code .aui-dropdown2}, shown once its trigger is
 * clicked.
 *
 * @see UserDropdown#clickTrigger()
 */
public class UserDropdownItems extends LegacyElementPageObject
{
    public UserDropdownItems(By locator, WebDriverLocatable parent)
    {
        super(locator, parent);
    }
}
