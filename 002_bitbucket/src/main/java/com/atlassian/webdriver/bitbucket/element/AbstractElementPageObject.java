/*
 * Subclasses get a container fixed at construction and, once bound through a PageBinder, the
 * binder, finder, timeouts and JavaScript executor injected into their fields. The injected fields
 * are set only after construction, so constructors can rely on the container alone.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.atlassian.webdriver.bitbucket.util.EventUtils;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;

/**
 * Base for page objects that stand for one element of a page, its {@code container}. Lookups
 * through {@link #find(By)} and {@link #findAll(By)} stay within the container.
 */
public abstract class AbstractElementPageObject
{
    protected final PageElement container;

    @Inject
    protected PageBinder pageBinder;
    @Inject
    protected PageElementFinder elementFinder;
    @Inject
    protected Timeouts timeouts;
    @Inject
    private JavascriptExecutor javascriptExecutor;

    protected AbstractElementPageObject(@Nonnull PageElement container)
    {
        // Fails at once with a NullPointerException naming "container" when none is given.
        this.container = Objects.requireNonNull(container, "container");
    }

    public PageElement find(By by)
    {
        return container.find(by);
    }

    public List<PageElement> findAll(By by)
    {
        return container.findAll(by);
    }

    /**
     * Hands the work to EventUtils with this object's injected executor and timeouts.
     */
    public void waitUntilEventFired(String eventName, Runnable runnable)
    {
        EventUtils.waitUntilEventFired(eventName, runnable, javascriptExecutor, timeouts);
    }
}
