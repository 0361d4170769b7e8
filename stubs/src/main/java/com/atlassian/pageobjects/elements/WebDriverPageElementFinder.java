// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.List;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

/**
 * Finds elements in the whole document.
 */
public class WebDriverPageElementFinder implements PageElementFinder
{
    @Inject
    private PageBinder pageBinder;
    @Inject
    private WebDriver driver;

    @Override
    public PageElement find(By by)
    {
        return find(by, TimeoutType.DEFAULT);
    }

    @Override
    public PageElement find(By by, TimeoutType timeoutType)
    {
        return find(by, PageElement.class, timeoutType);
    }

    @Override
    public <T extends PageElement> T find(By by, Class<T> elementClass)
    {
        return find(by, elementClass, TimeoutType.DEFAULT);
    }

    @Override
    public <T extends PageElement> T find(By by, Class<T> elementClass, TimeoutType timeoutType)
    {
        return pageBinder.bind(WebDriverElements.implementation(elementClass), by, timeoutType);
    }

    @Override
    public List<PageElement> findAll(By by)
    {
        return findAll(by, TimeoutType.DEFAULT);
    }

    @Override
    public List<PageElement> findAll(By by, TimeoutType timeoutType)
    {
        return findAll(by, PageElement.class, timeoutType);
    }

    @Override
    public <T extends PageElement> List<T> findAll(By by, Class<T> elementClass)
    {
        return findAll(by, elementClass, TimeoutType.DEFAULT);
    }

    @Override
    public <T extends PageElement> List<T> findAll(By by, Class<T> elementClass, TimeoutType timeoutType)
    {
        return WebDriverElements.findAll(pageBinder, driver, WebDriverLocators.root(), by, elementClass, timeoutType);
    }
}
