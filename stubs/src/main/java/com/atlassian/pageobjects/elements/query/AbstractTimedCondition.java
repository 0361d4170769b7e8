// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.query;

/**
 * A condition whose value subclasses compute in {@link #currentValue()}.
 */
public abstract class AbstractTimedCondition extends AbstractTimedQuery<Boolean> implements TimedCondition
{
    protected AbstractTimedCondition(long defaultTimeout, long interval)
    {
        super(defaultTimeout, interval);
    }

    /**
     * Takes its timeout and interval from another query.
     */
    protected AbstractTimedCondition(TimedQuery<?> timing)
    {
        this(timing.defaultTimeout(), timing.interval());
    }

    @Override
    protected boolean shouldReturn(Boolean value)
    {
        return Boolean.TRUE.equals(value);
    }
}
