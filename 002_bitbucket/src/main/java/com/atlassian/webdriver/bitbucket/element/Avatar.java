/*
 * Element type for avatars with no behaviour of its own: its three constructors each pass straight
 * to the matching LegacyElementPageObject constructor, by locator with a timeout, by locator
 * within a parent, or by locatable.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * A user's avatar, {@code .user-avatar}.
 */
public class Avatar extends LegacyElementPageObject
{
    public Avatar(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public Avatar(By locator, WebDriverLocatable parent)
    {
        super(locator, parent);
    }

    public Avatar(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }
}
