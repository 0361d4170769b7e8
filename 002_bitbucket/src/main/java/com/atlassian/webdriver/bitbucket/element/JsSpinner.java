package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;

import org.openqa.selenium.By;

/**
 * A spinner drawn by the page's script, {@code .spinner}.
 */
public class JsSpinner extends WebDriverElement implements Spinner
{
    public JsSpinner(By locator, WebDriverLocatable parent)
    {
        super(locator, parent);
    }
}
