// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import com.google.common.base.Predicate;

public final class PageElements
{
    private PageElements()
    {
    }

    public static <P extends PageElement> Predicate<P> hasClass(final String className)
    {
        return element -> element.hasClass(className);
    }
}
