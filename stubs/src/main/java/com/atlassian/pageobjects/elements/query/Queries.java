// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.query;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;

import java.util.function.Supplier;

public final class Queries
{
    private Queries()
    {
    }

    public static <T> TimedQuery<T> forSupplier(Timeouts timeouts, Supplier<T> supplier)
    {
        return forSupplier(timeouts, supplier, TimeoutType.DEFAULT);
    }

    public static <T> TimedQuery<T> forSupplier(Timeouts timeouts, Supplier<T> supplier, TimeoutType timeoutType)
    {
        return new AbstractTimedQuery<T>(timeouts.timeoutFor(timeoutType), timeouts.pollIntervalFor(timeoutType))
        {
            @Override
            protected T currentValue()
            {
                return supplier.get();
            }
        };
    }

    /**
     * A query that always answers {@code value}.
     */
    public static <T> TimedQuery<T> of(T value)
    {
        Timeouts timeouts = new Timeouts();
        return forSupplier(timeouts, () -> value);
    }
}
