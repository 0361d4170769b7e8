// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects;

/**
 * Creates page objects: picks the constructor from the arguments, injects fields, fills
 * {@code @ElementBy} fields, then runs {@code @Init} and {@code @WaitUntil} methods.
 */
public interface PageBinder
{
    <P> P bind(Class<P> pageClass, Object... args);

    <P extends Page> P navigateToAndBind(Class<P> pageClass, Object... args);

    <P> DelayedBinder<P> delayedBind(Class<P> pageClass, Object... args);

    <P> void override(Class<P> oldClass, Class<? extends P> newClass);
}
