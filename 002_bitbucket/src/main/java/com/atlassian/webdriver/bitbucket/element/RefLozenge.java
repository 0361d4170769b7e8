package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * The lozenge naming a branch or tag, {@code .aui-lozenge}; its text is the ref's display id.
 */
public class RefLozenge extends WebDriverElement
{
    public RefLozenge(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }
}
