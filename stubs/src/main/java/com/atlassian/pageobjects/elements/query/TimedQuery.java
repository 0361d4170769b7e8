// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.query;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * A value read from the page again and again until it is what the query expects or its timeout
 * ends.
 */
public interface TimedQuery<T> extends Callable<T>
{
    /**
     * @return the current value, read once
     */
    T now();

    /**
     * @return the value once it is expected, else the last value read when {@code timeoutInMillis}
     *         ran out
     */
    T by(long timeoutInMillis);

    default T by(long timeout, TimeUnit unit)
    {
        return by(unit.toMillis(timeout));
    }

    default T byDefaultTimeout()
    {
        return by(defaultTimeout());
    }

    long defaultTimeout();

    long interval();
}
