// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.aui.auipageobjects;

import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.WebDriverCheckboxElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * A checkbox or radio button of the UI kit.
 */
public class AuiCheckbox extends WebDriverCheckboxElement
{
    @Inject
    protected PageElementFinder elementFinder;

    public AuiCheckbox(By locator)
    {
        super(locator);
    }

    public AuiCheckbox(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public AuiCheckbox(By locator, WebDriverLocatable parent)
    {
        super(locator, parent);
    }

    public AuiCheckbox(By locator, WebDriverLocatable parent, TimeoutType timeoutType)
    {
        super(locator, parent, timeoutType);
    }

    public AuiCheckbox(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        super(locatable, timeoutType);
    }

    /**
     * @return whether the checkbox is ticked
     */
    public boolean isChecked()
    {
        return isSelected();
    }

    public TimeoutType getDefaultTimeout()
    {
        return defaultTimeout;
    }
}
