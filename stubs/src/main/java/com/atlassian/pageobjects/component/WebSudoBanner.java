// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.component;

/**
 * The banner a page shows while the user has elevated (websudo) rights.
 */
public interface WebSudoBanner
{
    boolean isShowing();
}
