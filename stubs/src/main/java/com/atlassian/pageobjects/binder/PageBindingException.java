// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.binder;

/**
 * Binding a page object failed.
 */
public class PageBindingException extends RuntimeException
{
    public PageBindingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
