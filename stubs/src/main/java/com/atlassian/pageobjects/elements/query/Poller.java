// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.query;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.StringDescription;

/**
 * Waits for timed queries, failing with an {@link AssertionError} when the wait runs out.
 */
public final class Poller
{
    private Poller()
    {
    }

    /**
     * How long a wait lasts: a fixed time, or each query's own default.
     */
    public static final class WaitTimeout
    {
        private final Long millis;

        private WaitTimeout(Long millis)
        {
            this.millis = millis;
        }

        long timeoutFor(TimedQuery<?> query)
        {
            return millis != null ? millis : query.defaultTimeout();
        }
    }

    public static WaitTimeout by(long millis)
    {
        return new WaitTimeout(millis);
    }

    public static WaitTimeout by(long timeout, TimeUnit unit)
    {
        return new WaitTimeout(unit.toMillis(timeout));
    }

    public static WaitTimeout byDefaultTimeout()
    {
        return new WaitTimeout(null);
    }

    public static void waitUntilTrue(TimedQuery<Boolean> condition)
    {
        waitUntilTrue(null, condition);
    }

    public static void waitUntilTrue(String message, TimedQuery<Boolean> condition)
    {
        waitUntil(message, condition, Matchers.is(true), byDefaultTimeout());
    }

    public static void waitUntilFalse(TimedQuery<Boolean> condition)
    {
        waitUntilFalse(null, condition);
    }

    public static void waitUntilFalse(String message, TimedQuery<Boolean> condition)
    {
        waitUntil(message, condition, Matchers.is(false), byDefaultTimeout());
    }

    public static <T> void waitUntilEquals(T expected, TimedQuery<T> query)
    {
        waitUntilEquals(null, expected, query);
    }

    public static <T> void waitUntilEquals(String message, T expected, TimedQuery<T> query)
    {
        waitUntil(message, query, Matchers.equalTo(expected), byDefaultTimeout());
    }

    public static <T> T waitUntil(TimedQuery<T> query, Matcher<? super T> matcher)
    {
        return waitUntil(null, query, matcher, byDefaultTimeout());
    }

    public static <T> T waitUntil(String message, TimedQuery<T> query, Matcher<? super T> matcher)
    {
        return waitUntil(message, query, matcher, byDefaultTimeout());
    }

    public static <T> T waitUntil(TimedQuery<T> query, Matcher<? super T> matcher, WaitTimeout timeout)
    {
        return waitUntil(null, query, matcher, timeout);
    }

    /**
     * Reads the query until its value matches; a value read that throws counts as not matching.
     */
    public static <T> T waitUntil(String message, TimedQuery<T> query, Matcher<? super T> matcher, WaitTimeout timeout)
    {
        long limit = timeout.timeoutFor(query);
        long end = System.currentTimeMillis() + limit;
        T value = null;
        RuntimeException lastError = null;
        while (true)
        {
            try
            {
                value = query.now();
                lastError = null;
                if (matcher.matches(value))
                {
                    return value;
                }
            }
            catch (RuntimeException e)
            {
                lastError = e;
            }
            if (System.currentTimeMillis() >= end)
            {
                break;
            }
            sleep(query.interval());
        }
        StringDescription description = new StringDescription();
        if (message != null)
        {
            description.appendText(message).appendText("\n");
        }
        description.appendText("Waited ").appendValue(limit).appendText(" ms for ").appendDescriptionOf(matcher)
                .appendText(", last value ").appendValue(value);
        AssertionError error = new AssertionError(description.toString());
        if (lastError != null)
        {
            error.initCause(lastError);
        }
        throw error;
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(Math.max(1, millis));
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(Objects.toString(e.getMessage()), e);
        }
    }
}
