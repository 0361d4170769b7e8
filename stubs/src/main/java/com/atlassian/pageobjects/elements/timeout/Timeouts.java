// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements.timeout;

/**
 * The length of each {@link TimeoutType} in milliseconds: the setting
 * {@code timeout.<type in lower case>} (for example {@code timeout.page_load}), else the type's
 * default.
 */
public class Timeouts
{
    public long timeoutFor(TimeoutType type)
    {
        return Long.getLong("timeout." + type.name().toLowerCase(), type.defaultMillis());
    }

    public long pollIntervalFor(TimeoutType type)
    {
        return timeoutFor(TimeoutType.EVALUATION_INTERVAL);
    }
}
