// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects;

/**
 * A binding that has not run yet: {@link #get()} builds and injects the object without waiting,
 * {@link #bind()} runs the whole binding.
 */
public interface DelayedBinder<P>
{
    P get();

    P bind();
}
