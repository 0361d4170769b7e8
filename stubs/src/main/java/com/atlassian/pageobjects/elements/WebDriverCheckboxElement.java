// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * A checkbox input found lazily.
 */
public class WebDriverCheckboxElement extends WebDriverElement implements CheckboxElement
{
    public WebDriverCheckboxElement(By locator)
    {
        super(locator);
    }

    public WebDriverCheckboxElement(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public WebDriverCheckboxElement(By locator, WebDriverLocatable parent)
    {
        super(locator, parent);
    }

    public WebDriverCheckboxElement(By locator, WebDriverLocatable parent, TimeoutType timeoutType)
    {
        super(locator, parent, timeoutType);
    }

    public WebDriverCheckboxElement(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }

    @Override
    public CheckboxElement check()
    {
        if (!isSelected())
        {
            click();
        }
        return this;
    }

    @Override
    public CheckboxElement uncheck()
    {
        if (isSelected())
        {
            click();
        }
        return this;
    }
}
