// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.List;

import org.openqa.selenium.By;

/**
 * Finds elements lazily: a found element looks itself up again each time it is used.
 */
public interface PageElementFinder
{
    PageElement find(By by);

    PageElement find(By by, TimeoutType timeoutType);

    <T extends PageElement> T find(By by, Class<T> elementClass);

    <T extends PageElement> T find(By by, Class<T> elementClass, TimeoutType timeoutType);

    List<PageElement> findAll(By by);

    List<PageElement> findAll(By by, TimeoutType timeoutType);

    <T extends PageElement> List<T> findAll(By by, Class<T> elementClass);

    <T extends PageElement> List<T> findAll(By by, Class<T> elementClass, TimeoutType timeoutType);
}
