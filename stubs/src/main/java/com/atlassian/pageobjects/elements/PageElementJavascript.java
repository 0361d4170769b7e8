// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

/**
 * Runs script against one element, which the script sees as {@code arguments[0]}.
 */
public interface PageElementJavascript
{
    Object execute(String script, Object... args);

    <T> T execute(Class<T> resultType, String script, Object... args);

    PageElementMouseEvents mouse();

    /**
     * Mouse events dispatched by script.
     */
    interface PageElementMouseEvents
    {
        PageElementJavascript click();

        PageElementJavascript mouseover();
    }
}
