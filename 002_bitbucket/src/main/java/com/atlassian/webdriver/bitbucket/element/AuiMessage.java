/*
 * Adds nothing to WebDriverElement but a type for messages; its only constructor passes the
 * locatable and timeout type straight through.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

/**
 * A message shown in the page, {@code .aui-message}.
 */
public class AuiMessage extends WebDriverElement
{
    public AuiMessage(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }
}
