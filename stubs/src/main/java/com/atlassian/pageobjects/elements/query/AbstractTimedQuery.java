// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.query;

/**
 * Polls {@link #currentValue()} every {@link #interval()} until {@link #shouldReturn(Object)}
 * holds or the timeout ends. A query expects any non-null value unless it says otherwise.
 */
public abstract class AbstractTimedQuery<T> implements TimedQuery<T>
{
    private final long defaultTimeout;
    private final long interval;

    protected AbstractTimedQuery(long defaultTimeout, long interval)
    {
        this.defaultTimeout = defaultTimeout;
        this.interval = interval;
    }

    protected abstract T currentValue();

    protected boolean shouldReturn(T value)
    {
        return value != null;
    }

    @Override
    public T now()
    {
        return currentValue();
    }

    @Override
    public T by(long timeoutInMillis)
    {
        long end = System.currentTimeMillis() + timeoutInMillis;
        while (true)
        {
            T value = currentValue();
            if (shouldReturn(value) || System.currentTimeMillis() >= end)
            {
                return value;
            }
            Poller.sleep(interval);
        }
    }

    @Override
    public T call()
    {
        return byDefaultTimeout();
    }

    @Override
    public long defaultTimeout()
    {
        return defaultTimeout;
    }

    @Override
    public long interval()
    {
        return interval;
    }
}
