// Stand-in for the server's API and test-helper types this library imports: only the members it calls.
package com.atlassian.bitbucket.util;

public final class NumberUtils
{
    private NumberUtils()
    {
    }

    /**
     * @return the number the text holds, or the default when it is null or not a number
     */
    public static Long toLong(String value, Long defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }
        try
        {
            return Long.valueOf(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
