package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.bitbucket.test.DefaultFuncTestData;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.PageBindingWaitException;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.EventUtils;
import com.atlassian.webdriver.bitbucket.util.ScrollInfo;
import com.google.common.base.Supplier;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.hamcrest.Matchers;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

/**
 * Provides convenience methods for testing elements on the page.
 */
public abstract class AbstractPage implements Page
{
    @Inject
    protected WebDriver driver;
    @Inject
    protected JavascriptExecutor javascriptExecutor;
    @Inject
    protected PageBinder pageBinder;
    @Inject
    protected PageElementFinder elementFinder;
    @Inject
    protected Timeouts timeouts;
    @ElementBy (tagName = "html")
    protected PageElement html;
    @ElementBy (tagName = "body")
    protected PageElement body;

    public static boolean isOnPage(WebDriver driver, Page page)
    {
        String actualUrl = driver.getCurrentUrl();
        String expectedUrl = page.getUrl();

        return getUrlWithoutVariables(actualUrl).endsWith(getUrlWithoutVariables(expectedUrl));
    }

    /**
     * With both present it cuts at '?': "/a?b#c" gives "/a"; "/a#c" also gives "/a".
     */
    @SuppressWarnings("IfMayBeConditional")
    protected static String getUrlWithoutVariables(String url)
    {
        // strips the query string, or failing that the fragment
        return url.substring(0, url.contains("?") ? url.indexOf('?') : (url.contains("#") ? url.indexOf("#") : url.length()));
    }

    /**
     * Runs when the page is bound: first waits for the URL to match, then for the html element.
     */
    @WaitUntil
    public void doWait()
    {
        try
        {
            // Uses the page-load timeout. The AssertionError is rethrown as a binding failure that
            // shows expected and actual paths, with the base URL removed from the actual one.
            Poller.waitUntilTrue(isHereTimed());
        }
        catch (AssertionError e)
        {
            throw new PageBindingWaitException(
                String.format("Page failed to load at expected URL.\n\t\tExpected: %s\n\t\tActual:   %s", getUrl(),
                    StringUtils.removeStart(driver.getCurrentUrl(), DefaultFuncTestData.getBaseURL())),
                this, e);
        }
        //The page object is now bound to the document loaded,
        //which allows us to now use the elementFinder injected
        //to find elements in the document.
        Poller.waitUntilTrue("Expected html tag to be present", elementFinder.find(By.tagName("html")).timed().isPresent());
    }

    public boolean isHere()
    {
        return AbstractPage.isOnPage(driver, this);
    }

    public TimedCondition isHereTimed()
    {
        // isHere is evaluated again on each poll until it holds or the page-load timeout ends.
        return Conditions.forSupplier(timeouts, this::isHere, TimeoutType.PAGE_LOAD);
    }

    public void refresh()
    {
        driver.navigate().refresh();
    }

    public void scrollToTop()
    {
        ElementUtils.scrollDocument(body, 0);
    }

    public void scrollToBottom()
    {
        ElementUtils.scrollDocument(body);
    }

    public void scrollBody(int scrollTop)
    {
        ElementUtils.scrollDocument(body, scrollTop);
    }

    public int getBodyHeight()
    {
        return ElementUtils.getScrollInfo(body).getScrollHeight();
    }

    public ScrollInfo getScrollInfo()
    {
        return ElementUtils.getScrollInfo(html);
    }

    /**
     * Causes the {@code Runnable} to run and captures the resulting `popstate` event caused by navigation within the browser,
     * for example, using {@code history.pushState}.
     *
     * @param runnable the runnable to execute
     */
    public void waitForPageLoad(Runnable runnable) {
        // Adapts the Runnable to a Supplier that returns null, using the default timeout.
        waitForPageLoad(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Causes the {@code Supplier} to run and captures the resulting `popstate` event caused by navigation within the browser,
     * for example, using {@code history.pushState}.
     *
     * @param supplier the supplier to invoke
     * @param waitTimeout the timeout to wait for the page load
     * @param <T> the return type of the supplier
     * @return the object returned by the supplier
     */
    public <T> T waitForPageLoad(Supplier<T> supplier, Poller.WaitTimeout waitTimeout) {
        // The flag must be set before the action runs, or a navigation that completes during the
        // action would go unseen. This method never clears it, so the page must change it or the
        // wait times out.
        javascriptExecutor.executeScript("window.pagePopExpected = true;");

        // The result is held back and returned only after the navigation has been seen.
        T result = supplier.get();

        // The script's result is cast to Boolean. The wait ends once the flag is anything but
        // true.
        Poller.waitUntil(
            Queries.forSupplier(timeouts, () -> (Boolean) javascriptExecutor.executeScript("return window && window.pagePopExpected !== true;")),
            Matchers.is(true),
            waitTimeout
        );

        return result;
    }

    /**
     * Causes the `Supplier` to run and captures the resulting `popstate` event caused by navigation within the browser,
     * for example, using `history.pushState`.
     *
     * @param supplier the supplier to invoke
     * @param <T> the return type of the supplier
     * @return the object returned by the supplier
     */
    public <T> T waitForPageLoad(Supplier<T> supplier) {
        // Uses Poller's default timeout.
        return this.waitForPageLoad(supplier, Poller.byDefaultTimeout());
    }

    public void waitUntilEventFired(String eventName, Runnable runnable) {
        EventUtils.waitUntilEventFired(eventName, runnable, javascriptExecutor, timeouts);
    }
}
