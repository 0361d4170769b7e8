// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.timeout;

/**
 * Kinds of wait; {@link Timeouts} gives each its length.
 */
public enum TimeoutType
{
    DEFAULT(5000),
    UI_ACTION(1000),
    AJAX_ACTION(5000),
    DIALOG_LOAD(5000),
    COMPONENT_LOAD(10000),
    PAGE_LOAD(30000),
    SLOW_PAGE_LOAD(60000),
    EVALUATION_INTERVAL(100);

    private final long defaultMillis;

    TimeoutType(long defaultMillis)
    {
        this.defaultMillis = defaultMillis;
    }

    long defaultMillis()
    {
        return defaultMillis;
    }
}
