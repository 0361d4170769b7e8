// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.search;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

/**
 * A search that starts at an element and goes down the page one locator at a time.
 */
public class PageElementSearch extends AnyQuery<PageElement>
{
    public PageElementSearch(Supplier<List<PageElement>> results, PageBinder pageBinder, long timeout)
    {
        super(results, pageBinder, timeout);
    }

    /**
     * @return the elements that match the locator within each result so far
     */
    public PageElementSearch by(By by)
    {
        return new PageElementSearch(() -> results.get().stream().flatMap(element -> element.findAll(by).stream())
                .collect(Collectors.toList()), pageBinder, timeout);
    }
}
