// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A fluent view over an iterable.
 */
public final class Chainable<T>
{
    private final Iterable<T> items;

    private Chainable(Iterable<T> items)
    {
        this.items = items;
    }

    public static <T> Chainable<T> chain(Iterable<T> items)
    {
        return new Chainable<>(items);
    }

    public Chainable<T> filter(Predicate<? super T> predicate)
    {
        return new Chainable<>(Iterables.filter(items, predicate::test));
    }

    public <R> Chainable<R> transform(Function<? super T, ? extends R> function)
    {
        return new Chainable<>(Iterables.transform(items, function::apply));
    }

    /**
     * @return the first item, or null when there is none
     */
    public T getFirst()
    {
        return Iterables.getFirst(items, null);
    }

    public ImmutableList<T> toList()
    {
        return ImmutableList.copyOf(items);
    }
}
