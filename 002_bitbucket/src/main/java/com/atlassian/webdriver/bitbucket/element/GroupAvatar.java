/*
 * Binds a group's avatar as a plain page element; it adds no behaviour to the WebDriverElement it
 * extends.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

/**
 * A group's avatar, {@code .group-avatar}.
 */
public class GroupAvatar extends WebDriverElement
{
    /**
     * Passes the locatable and timeout type straight to WebDriverElement, which uses them to find
     * the avatar.
     */
    public GroupAvatar(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }
}
