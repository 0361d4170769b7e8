// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.hamcrest;

import java.util.Optional;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

public final class OptionalMatcher
{
    private OptionalMatcher()
    {
    }

    /**
     * @return a matcher of an {@link Optional} that holds no value
     */
    public static Matcher<Optional<?>> empty()
    {
        return new TypeSafeMatcher<Optional<?>>()
        {
            @Override
            protected boolean matchesSafely(Optional<?> item)
            {
                return item.isEmpty();
            }

            @Override
            public void describeTo(Description description)
            {
                description.appendText("an empty Optional");
            }
        };
    }
}
