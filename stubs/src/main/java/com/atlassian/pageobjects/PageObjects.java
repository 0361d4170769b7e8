// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects;

import com.google.common.base.Function;

public final class PageObjects
{
    private PageObjects()
    {
    }

    /**
     * A function that binds the given class with its input as the only argument.
     */
    public static <F, T> Function<F, T> bindTo(final PageBinder pageBinder, final Class<T> pageObjectClass)
    {
        return input -> pageBinder.bind(pageObjectClass, input);
    }
}
