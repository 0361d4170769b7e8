// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * What the document finder and elements share: the class that stands for an element type, and
 * finding all matches.
 */
public final class WebDriverElements
{
    private WebDriverElements()
    {
    }

    /**
     * @return the class to build for a requested element type: an interface stands for the
     *         framework's own implementation
     */
    @SuppressWarnings("unchecked")
    public static <T extends PageElement> Class<T> implementation(Class<T> type)
    {
        if (type == PageElement.class)
        {
            return (Class<T>) WebDriverElement.class;
        }
        if (type == CheckboxElement.class)
        {
            return (Class<T>) WebDriverCheckboxElement.class;
        }
        return type;
    }

    /**
     * Finds all matches now; each one stays with the element it found, absent once that element
     * leaves the page. In a page loaded anew (the host stand-in shows some changes so) each is
     * found again by its position.
     */
    static <T extends PageElement> List<T> findAll(PageBinder pageBinder, WebDriver driver, WebDriverLocatable parent,
                                                   By by, Class<T> type, TimeoutType timeoutType)
    {
        WebElement page = driver.findElement(By.tagName("html"));
        List<WebElement> found;
        try
        {
            found = parent.locate(driver).findElements(by);
        }
        catch (NoSuchElementException | StaleElementReferenceException e)
        {
            found = List.of();
        }
        List<T> elements = new ArrayList<>(found.size());
        for (int i = 0; i < found.size(); i++)
        {
            elements.add(pageBinder.bind(implementation(type),
                    WebDriverLocators.listItem(by, i, found.get(i), page, parent), timeoutType));
        }
        return elements;
    }
}
