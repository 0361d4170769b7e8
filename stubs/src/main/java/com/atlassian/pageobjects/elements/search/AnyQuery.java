// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.search;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * The results of a search, in page order, read again from the page each time they are asked for.
 */
public class AnyQuery<E>
{
    protected final Supplier<List<E>> results;
    protected final PageBinder pageBinder;
    protected final long timeout;

    /**
     * @param timeout how long {@link #hasResult()} waits by default, in milliseconds
     */
    public AnyQuery(Supplier<List<E>> results, PageBinder pageBinder, long timeout)
    {
        this.results = results;
        this.pageBinder = pageBinder;
        this.timeout = timeout;
    }

    public AnyQuery<E> filter(Predicate<? super E> predicate)
    {
        return new AnyQuery<>(() -> results.get().stream().filter(predicate).collect(Collectors.toList()),
                pageBinder, timeout);
    }

    /**
     * @return the results bound as page objects of this type, each built with its result
     */
    public <T> AnyQuery<T> bindTo(Class<T> type)
    {
        return new AnyQuery<>(() -> results.get().stream().map(result -> pageBinder.bind(type, result))
                .collect(Collectors.toList()), pageBinder, timeout);
    }

    public TimedCondition hasResult()
    {
        return Conditions.forSupplier(timeout, () -> !results.get().isEmpty());
    }

    /**
     * @return the first result now, or null when there is none
     */
    public E first()
    {
        List<E> now = results.get();
        return now.isEmpty() ? null : now.get(0);
    }
}
