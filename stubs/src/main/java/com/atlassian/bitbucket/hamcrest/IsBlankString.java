// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.hamcrest;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;

public final class IsBlankString
{
    private IsBlankString()
    {
    }

    /**
     * @return a matcher of a string that is null, empty or only whitespace
     */
    public static Matcher<String> blank()
    {
        return Matchers.blankOrNullString();
    }
}
