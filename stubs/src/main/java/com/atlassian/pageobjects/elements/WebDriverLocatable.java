// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriver;

/**
 * Something that can be found again in the current page: the document, or an element reached
 * through a chain of locators.
 */
public interface WebDriverLocatable
{
    /**
     * @return the locator of the last step, or null for the document itself
     */
    By getLocator();

    /**
     * Finds the element (or the document) now.
     *
     * @throws NoSuchElementException when it is not in the page
     */
    SearchContext locate(WebDriver driver);
}
