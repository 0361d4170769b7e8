/*
 * Unsupported-operation error with a fixed message, for a grid that has no column name locator.
 */
package com.atlassian.webdriver.applinks.grid;

public class ColumnNameLocatorNotSpecifiedException extends UnsupportedOperationException
{
    public ColumnNameLocatorNotSpecifiedException()
    {
        super("No column name locator specified for this grid");
    }
}
