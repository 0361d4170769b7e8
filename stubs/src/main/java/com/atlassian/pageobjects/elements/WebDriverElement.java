// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.search.PageElementSearch;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.Point;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;

/**
 * A {@link PageElement} that finds its element again through its locatable each time it is used.
 * Actions wait up to the element's timeout for it to be present.
 */
public class WebDriverElement implements PageElement, WebDriverLocatable
{
    protected final WebDriverLocatable locatable;
    protected final TimeoutType defaultTimeout;

    @Inject
    protected WebDriver driver;
    @Inject
    protected PageBinder pageBinder;
    @Inject
    protected Timeouts timeouts;

    public WebDriverElement(By locator)
    {
        this(locator, TimeoutType.DEFAULT);
    }

    public WebDriverElement(By locator, TimeoutType timeoutType)
    {
        this(locator, WebDriverLocators.root(), timeoutType);
    }

    public WebDriverElement(By locator, WebDriverLocatable parent)
    {
        this(locator, parent, TimeoutType.DEFAULT);
    }

    public WebDriverElement(By locator, WebDriverLocatable parent, TimeoutType timeoutType)
    {
        this(WebDriverLocators.nested(locator, parent), timeoutType);
    }

    public WebDriverElement(WebDriverLocatable locatable, TimeoutType timeoutType)
    {
        this.locatable = locatable;
        this.defaultTimeout = timeoutType == null ? TimeoutType.DEFAULT : timeoutType;
    }

    @Override
    public By getLocator()
    {
        return locatable.getLocator();
    }

    @Override
    public SearchContext locate(WebDriver driver)
    {
        return locatable.locate(driver);
    }

    /**
     * @return the element now, or null when it is not in the page
     */
    protected WebElement findNow()
    {
        try
        {
            return (WebElement) locatable.locate(driver);
        }
        catch (NoSuchElementException | StaleElementReferenceException e)
        {
            return null;
        }
    }

    /**
     * @return the element, waiting up to this element's timeout for it to be present
     * @throws NoSuchElementException when it does not appear
     */
    protected WebElement waitForWebElement()
    {
        long end = System.currentTimeMillis() + timeouts.timeoutFor(defaultTimeout);
        while (true)
        {
            WebElement element = findNow();
            if (element != null)
            {
                return element;
            }
            if (System.currentTimeMillis() >= end)
            {
                throw new NoSuchElementException("Element not found: " + locatable);
            }
            sleep();
        }
    }

    /**
     * Runs an action on the element, finding it again when the page replaced it meanwhile.
     */
    private <T> T act(Function<WebElement, T> action)
    {
        for (int attempt = 1; ; attempt++)
        {
            try
            {
                return action.apply(waitForWebElement());
            }
            catch (StaleElementReferenceException e)
            {
                if (attempt >= 3)
                {
                    throw e;
                }
            }
        }
    }

    private <T> T read(Function<WebElement, T> reader, T absent)
    {
        try
        {
            WebElement element = findNow();
            return element == null ? absent : reader.apply(element);
        }
        catch (StaleElementReferenceException e)
        {
            return absent;
        }
    }

    private void sleep()
    {
        try
        {
            Thread.sleep(timeouts.timeoutFor(TimeoutType.EVALUATION_INTERVAL));
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new WebDriverException(e);
        }
    }

    @Override
    public boolean isPresent()
    {
        return read(e -> true, false);
    }

    @Override
    public boolean isVisible()
    {
        return read(WebElement::isDisplayed, false);
    }

    @Override
    public boolean isEnabled()
    {
        return read(WebElement::isEnabled, false);
    }

    @Override
    public boolean isSelected()
    {
        return read(WebElement::isSelected, false);
    }

    @Override
    public boolean hasClass(String className)
    {
        return read(e -> hasClass(e, className), false);
    }

    private static boolean hasClass(WebElement element, String className)
    {
        String classes = element.getAttribute("class");
        return classes != null && Arrays.asList(classes.trim().split("\\s+")).contains(className);
    }

    @Override
    public Set<String> getCssClasses()
    {
        String classes = getAttribute("class");
        return classes == null || classes.isBlank() ? Set.of()
                : new LinkedHashSet<>(Arrays.asList(classes.trim().split("\\s+")));
    }

    @Override
    public boolean hasAttribute(String name, String value)
    {
        return value != null && value.equals(getAttribute(name));
    }

    @Override
    public String getText()
    {
        return act(WebElement::getText);
    }

    @Override
    public String getTagName()
    {
        return act(WebElement::getTagName);
    }

    @Override
    public String getValue()
    {
        return act(e -> e.getAttribute("value"));
    }

    @Override
    public String getAttribute(String name)
    {
        return act(e -> e.getAttribute(name));
    }

    @Override
    public String getId()
    {
        return getAttribute("id");
    }

    @Override
    public Point getLocation()
    {
        return act(WebElement::getLocation);
    }

    @Override
    public Dimension getSize()
    {
        return act(WebElement::getSize);
    }

    /**
     * Unlike the framework's own element, whose click only clicks the found element and returns,
     * this stub then also runs an asynchronous script through the driver and ignores any
     * WebDriverException that the script raises.
     */
    @Override
    public PageElement click()
    {
        act(e -> {
            e.click();
            return null;
        });
        // A form that the click submits is sent by a task that the page queues: letting the page run
        // its queued tasks once makes the driver see that navigation before the next step reads the page.
        try
        {
            ((JavascriptExecutor) driver).executeAsyncScript("setTimeout(arguments[0], 0);");
        }
        catch (WebDriverException e)
        {
            // the page was left while the script waited: the navigation has begun
        }
        return this;
    }

    @Override
    public PageElement type(CharSequence... keys)
    {
        act(e -> {
            e.sendKeys(keys);
            return null;
        });
        return this;
    }

    @Override
    public PageElement select()
    {
        if (!isSelected())
        {
            click();
        }
        return this;
    }

    @Override
    public PageElement toggle()
    {
        return click();
    }

    @Override
    public PageElement clear()
    {
        act(e -> {
            e.clear();
            return null;
        });
        return this;
    }

    @Override
    public WebElement asWebElement()
    {
        return waitForWebElement();
    }

    @Override
    public PageElement withTimeout(TimeoutType timeoutType)
    {
        return pageBinder.bind(WebDriverElement.class, locatable, timeoutType);
    }

    @Override
    public PageElement find(By by)
    {
        return find(by, defaultTimeout);
    }

    @Override
    public PageElement find(By by, TimeoutType timeoutType)
    {
        return find(by, PageElement.class, timeoutType);
    }

    @Override
    public <T extends PageElement> T find(By by, Class<T> elementClass)
    {
        return pageBinder.bind(WebDriverElements.implementation(elementClass), by, this);
    }

    @Override
    public <T extends PageElement> T find(By by, Class<T> elementClass, TimeoutType timeoutType)
    {
        return pageBinder.bind(WebDriverElements.implementation(elementClass), by, this, timeoutType);
    }

    @Override
    public List<PageElement> findAll(By by)
    {
        return findAll(by, defaultTimeout);
    }

    @Override
    public List<PageElement> findAll(By by, TimeoutType timeoutType)
    {
        return findAll(by, PageElement.class, timeoutType);
    }

    @Override
    public <T extends PageElement> List<T> findAll(By by, Class<T> elementClass)
    {
        return findAll(by, elementClass, defaultTimeout);
    }

    @Override
    public <T extends PageElement> List<T> findAll(By by, Class<T> elementClass, TimeoutType timeoutType)
    {
        return WebDriverElements.findAll(pageBinder, driver, this, by, elementClass, timeoutType);
    }

    @Override
    public TimedElement timed()
    {
        return new WebDriverTimedElement();
    }

    @Override
    public PageElementSearch search()
    {
        return new PageElementSearch(() -> List.of(this), pageBinder, timeouts.timeoutFor(defaultTimeout));
    }

    @Override
    public PageElementJavascript javascript()
    {
        return new PageElementJavascript()
        {
            @Override
            public Object execute(String script, Object... args)
            {
                Object[] all = new Object[args.length + 1];
                all[0] = waitForWebElement();
                System.arraycopy(args, 0, all, 1, args.length);
                return ((JavascriptExecutor) driver).executeScript(script, all);
            }

            @Override
            public <T> T execute(Class<T> resultType, String script, Object... args)
            {
                return resultType.cast(execute(script, args));
            }

            @Override
            public PageElementMouseEvents mouse()
            {
                final PageElementJavascript javascript = this;
                return new PageElementMouseEvents()
                {
                    @Override
                    public PageElementJavascript click()
                    {
                        return dispatch("click");
                    }

                    @Override
                    public PageElementJavascript mouseover()
                    {
                        return dispatch("mouseover");
                    }

                    private PageElementJavascript dispatch(String type)
                    {
                        javascript.execute("arguments[0].dispatchEvent(new MouseEvent(arguments[1], "
                                + "{bubbles: true, cancelable: true, view: window}));", type);
                        return javascript;
                    }
                };
            }
        };
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + locatable + "]";
    }

    /**
     * Each member reads the element again on every poll.
     */
    private class WebDriverTimedElement implements TimedElement
    {
        private TimedCondition condition(Supplier<Boolean> supplier)
        {
            return Conditions.forSupplier(timeouts, supplier, defaultTimeout);
        }

        private <T> TimedQuery<T> query(Supplier<T> supplier)
        {
            return Queries.forSupplier(timeouts, supplier, defaultTimeout);
        }

        @Override
        public TimedCondition isPresent()
        {
            return condition(WebDriverElement.this::isPresent);
        }

        @Override
        public TimedCondition isVisible()
        {
            return condition(WebDriverElement.this::isVisible);
        }

        @Override
        public TimedCondition isEnabled()
        {
            return condition(WebDriverElement.this::isEnabled);
        }

        @Override
        public TimedCondition isSelected()
        {
            return condition(WebDriverElement.this::isSelected);
        }

        @Override
        public TimedCondition hasClass(String className)
        {
            return condition(() -> WebDriverElement.this.hasClass(className));
        }

        @Override
        public TimedCondition hasText(String text)
        {
            return condition(() -> read(e -> e.getText().contains(text), false));
        }

        @Override
        public TimedCondition hasAttribute(String name, String value)
        {
            return condition(() -> read(e -> value != null && value.equals(e.getAttribute(name)), false));
        }

        @Override
        public TimedQuery<String> getText()
        {
            return query(() -> read(WebElement::getText, null));
        }

        @Override
        public TimedQuery<String> getValue()
        {
            return query(() -> read(e -> e.getAttribute("value"), null));
        }

        @Override
        public TimedQuery<String> getAttribute(String name)
        {
            return query(() -> read(e -> e.getAttribute(name), null));
        }

        @Override
        public TimedQuery<Point> getLocation()
        {
            return query(() -> read(WebElement::getLocation, null));
        }
    }
}
