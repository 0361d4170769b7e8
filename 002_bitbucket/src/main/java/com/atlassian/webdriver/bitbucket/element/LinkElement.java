package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * A link, {@code <a>}.
 */
public class LinkElement extends WebDriverElement
{
    public LinkElement(By locator, WebDriverLocatable parent)
    {
        super(locator, parent);
    }

    public LinkElement(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }

    /**
     * @return where the link goes, its {@code href} as the browser resolved it
     */
    public String getUrl()
    {
        return getAttribute("href");
    }
}
