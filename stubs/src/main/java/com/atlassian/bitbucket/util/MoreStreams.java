// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.util;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class MoreStreams
{
    private MoreStreams()
    {
    }

    public static <T> Stream<T> streamIterable(Iterable<T> iterable)
    {
        return StreamSupport.stream(iterable.spliterator(), false);
    }
}
