// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.StaleElementReferenceException;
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
     * @param page    the document's root when it was found: once that is gone too, the page was
     *                loaded anew and the match is found again by its index
     */
    public static WebDriverLocatable listItem(final By locator, final int index, final WebElement element,
                                              final WebElement page, final WebDriverLocatable parent)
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
                try
                {
                    element.isEnabled();
                    return element;
                }
                catch (StaleElementReferenceException e)
                {
                    try
                    {
                        page.isEnabled();
                    }
                    catch (StaleElementReferenceException loadedAnew)
                    {
                        List<WebElement> all = parent.locate(driver).findElements(locator);
                        if (index < all.size())
                        {
                            return all.get(index);
                        }
                    }
                    throw e;
                }
            }

            @Override
            public String toString()
            {
                return parent + " > " + locator + "[" + index + "]";
            }
        };
    }
}
