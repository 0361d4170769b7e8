// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import org.openqa.selenium.By;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * The kinds of {@link WebDriverLocatable}: the document, one element by locator within a parent,
 * and the n-th match of a locator within a parent, as it was found.
 */
public final class WebDriverLocators
{
    private WebDriverLocators()
    {
    }

    public static WebDriverLocatable root()
    {
        return new WebDriverLocatable()
        {
            @Override
            public By getLocator()
            {
                return null;
            }

            @Override
            public SearchContext locate(WebDriver driver)
            {
                return driver;
            }
        };
    }

    public static WebDriverLocatable nested(final By locator, final WebDriverLocatable parent)
    {
        return new WebDriverLocatable()
        {
            @Override
            public By getLocator()
            {
                return locator;
            }

            @Override
            public SearchContext locate(WebDriver driver)
            {
                return parent.locate(driver).findElement(locator);
            }

            @Override
            public String toString()
            {
                return parent.getLocator() == null ? locator.toString() : parent + " > " + locator;
            }
        };
    }

    /**
     * @param element the match found at the index; it stands for itself until it leaves the page
     */
    public static WebDriverLocatable listItem(final By locator, final int index, final WebElement element,
                                              final WebDriverLocatable parent)
    {
        return new WebDriverLocatable()
        {
            @Override
            public By getLocator()
            {
                return locator;
            }

            @Override
            public SearchContext locate(WebDriver driver)
            {
                // Throws StaleElementReferenceException once the element has left the page.
                element.isEnabled();
                return element;
            }

            @Override
            public String toString()
            {
                return parent + " > " + locator + "[" + index + "]";
            }
        };
    }
}
