// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.query;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;

import java.util.Arrays;
import java.util.function.Supplier;

import org.hamcrest.Matcher;

public final class Conditions
{
    private static final long INTERVAL = new Timeouts().timeoutFor(TimeoutType.EVALUATION_INTERVAL);

    private Conditions()
    {
    }

    /**
     * A condition on the supplier's value that waits the {@link TimeoutType#DEFAULT} timeout.
     */
    public static TimedCondition forSupplier(Supplier<Boolean> supplier)
    {
        return forSupplier(new Timeouts(), supplier);
    }

    public static TimedCondition forSupplier(Timeouts timeouts, Supplier<Boolean> supplier)
    {
        return forSupplier(timeouts, supplier, TimeoutType.DEFAULT);
    }

    public static TimedCondition forSupplier(Timeouts timeouts, Supplier<Boolean> supplier, TimeoutType timeoutType)
    {
        return forSupplier(timeouts.timeoutFor(timeoutType), supplier);
    }

    public static TimedCondition forSupplier(long defaultTimeout, Supplier<Boolean> supplier)
    {
        return new AbstractTimedCondition(defaultTimeout, INTERVAL)
        {
            @Override
            protected Boolean currentValue()
            {
                return Boolean.TRUE.equals(supplier.get());
            }
        };
    }

    public static TimedCondition not(TimedQuery<Boolean> condition)
    {
        return new AbstractTimedCondition(condition)
        {
            @Override
            protected Boolean currentValue()
            {
                return !Boolean.TRUE.equals(condition.now());
            }
        };
    }

    @SafeVarargs
    public static TimedCondition and(TimedQuery<Boolean>... conditions)
    {
        return new AbstractTimedCondition(conditions[0])
        {
            @Override
            protected Boolean currentValue()
            {
                return Arrays.stream(conditions).allMatch(c -> Boolean.TRUE.equals(c.now()));
            }
        };
    }

    @SafeVarargs
    public static TimedCondition or(TimedQuery<Boolean>... conditions)
    {
        return new AbstractTimedCondition(conditions[0])
        {
            @Override
            protected Boolean currentValue()
            {
                return Arrays.stream(conditions).anyMatch(c -> Boolean.TRUE.equals(c.now()));
            }
        };
    }

    public static <T> TimedCondition forMatcher(TimedQuery<T> query, Matcher<? super T> matcher)
    {
        return new AbstractTimedCondition(query)
        {
            @Override
            protected Boolean currentValue()
            {
                return matcher.matches(query.now());
            }
        };
    }
}
