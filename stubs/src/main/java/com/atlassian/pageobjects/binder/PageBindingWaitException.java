// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.binder;

/**
 * A {@link WaitUntil} method of a page object failed.
 */
public class PageBindingWaitException extends PageBindingException
{
    private final Object pageObject;

    public PageBindingWaitException(String message, Object pageObject)
    {
        this(message, pageObject, null);
    }

    public PageBindingWaitException(String message, Object pageObject, Throwable cause)
    {
        super(message, cause);
        this.pageObject = pageObject;
    }

    public Object getPageObject()
    {
        return pageObject;
    }
}
