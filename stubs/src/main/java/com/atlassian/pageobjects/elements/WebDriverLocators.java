// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriver;

/**
 * The kinds of {@link WebDriverLocatable}: the document, one element by locator within a parent,
 * and the n-th match of a locator within a parent.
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

    public static WebDriverLocatable listItem(final By locator, final int index, final WebDriverLocatable parent)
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
                List<? extends SearchContext> all = parent.locate(driver).findElements(locator);
                if (index >= all.size())
                {
                    throw new NoSuchElementException("No element " + index + " of " + this);
                }
                return all.get(index);
            }

            @Override
            public String toString()
            {
                return parent + " > " + locator + "[" + index + "]";
            }
        };
    }
}
