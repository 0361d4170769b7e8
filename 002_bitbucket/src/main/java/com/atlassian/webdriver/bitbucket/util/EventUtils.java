/*
 * Waits for a named client-side event: a one-shot listener set up through the page's eve module
 * sets a window flag, the caller's action runs, and the flag is polled until it is true. The
 * listener must be registered before the action runs; otherwise an event fired during the action
 * would be missed.
 */
package com.atlassian.webdriver.bitbucket.util;

import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;

import org.openqa.selenium.JavascriptExecutor;

public class EventUtils {
    public static void waitUntilEventFired(final String eventName, Runnable runnable,
                                           final JavascriptExecutor javascriptExecutor, final Timeouts timeouts) {
        // Uses the default timeout type.
        waitUntilEventFired(eventName, runnable, javascriptExecutor, timeouts, TimeoutType.DEFAULT);
    }

    public static void waitUntilEventFired(final String eventName, Runnable runnable,
                                           final JavascriptExecutor javascriptExecutor, final Timeouts timeouts,
                                           final TimeoutType timeoutType) {
        // Resetting the flag first stops a leftover true from an earlier call from satisfying this
        // wait; the event name is spliced into the script between single quotes.
        javascriptExecutor.executeScript("" +
                "window.webdriverEventFired = false;\n" +
                "require('eve').once('" + eventName + "', function() { window.webdriverEventFired = true });");

        runnable.run();

        Poller.waitUntilTrue(Queries.forSupplier(timeouts, () ->
                (Boolean) javascriptExecutor.executeScript("return window && window.webdriverEventFired;"),
                timeoutType));
    }
}
