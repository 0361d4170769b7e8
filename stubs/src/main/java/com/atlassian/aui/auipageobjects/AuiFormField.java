// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.aui.auipageobjects;

import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * Parts of a form field of the UI kit.
 */
public final class AuiFormField
{
    private AuiFormField()
    {
    }

    /**
     * The label a form field must have.
     */
    public static class LabelRequiredElement extends WebDriverElement
    {
        public LabelRequiredElement(By locator, TimeoutType timeoutType)
        {
            super(locator, timeoutType);
        }
    }
}
