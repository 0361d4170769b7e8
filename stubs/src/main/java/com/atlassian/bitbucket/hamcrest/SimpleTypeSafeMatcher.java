// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.hamcrest;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeMatcher;

/**
 * A type-safe matcher whose subclass only says what matches; it describes itself by its class.
 */
public abstract class SimpleTypeSafeMatcher<T> extends TypeSafeMatcher<T>
{
    @Override
    public void describeTo(Description description)
    {
        description.appendText(getClass().getSimpleName());
    }
}
