// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.stream.Collector;

public final class MoreCollectors
{
    private MoreCollectors()
    {
    }

    public static <T> Collector<T, ?, ImmutableList<T>> toImmutableList()
    {
        return ImmutableList.toImmutableList();
    }

    public static <T> Collector<T, ?, ImmutableSet<T>> toImmutableSet()
    {
        return ImmutableSet.toImmutableSet();
    }
}
