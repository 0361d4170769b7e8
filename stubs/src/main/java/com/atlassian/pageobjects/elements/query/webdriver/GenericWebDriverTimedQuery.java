// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.query.webdriver;

import com.atlassian.pageobjects.elements.query.AbstractTimedQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;

import java.util.function.Supplier;

/**
 * A query over a supplier that reads the browser.
 */
public class GenericWebDriverTimedQuery<T> extends AbstractTimedQuery<T>
{
    private final Supplier<T> supplier;

    public GenericWebDriverTimedQuery(Supplier<T> supplier, long defaultTimeout)
    {
        super(defaultTimeout, new Timeouts().timeoutFor(TimeoutType.EVALUATION_INTERVAL));
        this.supplier = supplier;
    }

    @Override
    protected T currentValue()
    {
        return supplier.get();
    }
}
