// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.query;

/**
 * A query that expects {@code true}.
 */
public interface TimedCondition extends TimedQuery<Boolean>
{
}
